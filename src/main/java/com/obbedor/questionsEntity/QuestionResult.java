/*
 * Carries one attempt's outcome: score, chosen answer IDs, correct-answer text and error code.
 */
package com.obbedor.questionsEntity;

import java.util.ArrayList;

public class QuestionResult {
	public float mScore;
	public ArrayList<Integer> mAttemptedAnswerIds;
	public String mCorrectAnswerText = "";
	public QuestionAttemptErrorCode mQuestionAttemptErrorCode;
}

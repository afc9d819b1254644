/*
 * A question's ID, course, text, type and its list of weighted correct answers.
 */
package com.obbedor.database;

import java.util.ArrayList;

public class QuestionDetail {
	public int mID;
	public int mCourseID;
	public String mQuestionText;
	public QuestionType mQuestionType;
	public ArrayList<CorrectAnswer> mCorrectAnswers;
}

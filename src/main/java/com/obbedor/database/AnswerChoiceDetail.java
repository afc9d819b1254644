/*
 * One answer choice for a question, with its text, image path and column.
 */
package com.obbedor.database;

public class AnswerChoiceDetail {
	public int mID;
	public int mQuestionID;
	public String mAnswerChoiceText;
	public String mAnswerChoiceImagePath;
	public int mAnswerColumn;
}

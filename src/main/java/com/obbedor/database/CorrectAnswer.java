/*
 * One correct answer of a question, by answer ID, with a weight.
 */
package com.obbedor.database;

public class CorrectAnswer {
	
	public int mAnswerID;
	public int mWeight;
}

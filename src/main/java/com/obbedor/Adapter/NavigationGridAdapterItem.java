/*
 * Data for one grid button: question index, question details and attempted flag.
 */
package com.obbedor.Adapter;

import com.obbedor.database.QuestionDetail;

public class NavigationGridAdapterItem{
	
	public int mIndex;
	public QuestionDetail mQuizDetail;
	public boolean mIsQuestionAttempted = false;
}

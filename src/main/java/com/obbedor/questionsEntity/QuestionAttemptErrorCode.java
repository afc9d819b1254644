/*
 * Possible outcomes of an attempt: no error, or an option left unselected.
 */
package com.obbedor.questionsEntity;

public enum QuestionAttemptErrorCode {
	eQuestionAttemptErrorCode_None,
	eQuestionAttemptErrorCode_SomeOptionNotSelected;
}

package com.obbedor.database;

/**
 * Kind of a quiz question. The value is what the QuestionDetails table keeps in question_type.
 */
public enum QuestionType {

	eQuestionType_MCQ_SingleAnswer(1, "multichoice"),		// One correct choice
	eQuestionType_MCQ_MultipleAnswer(2, "multichoiceset"),	// Several correct choices, each with a weight
	eQuestionType_TF(3, "truefalse"),						// True or false
	eQuestionType_MTF(4, "match");							// Match the following

	private final int mValue;
	private final String mServerName;

	QuestionType(int inValue, String inServerName) {
		mValue = inValue;
		mServerName = inServerName;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Null for a value that no question type has.
	 */
	public static QuestionType FromValue(int inValue) {
		for (QuestionType type : values()) {
			if (type.mValue == inValue) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Maps the server's qtype; null for a qtype the app has no question screen for.
	 */
	public static QuestionType getQuestionTypeFromString(String inQType) {
		for (QuestionType type : values()) {
			if (type.mServerName.equals(inQType)) {
				return type;
			}
		}
		return null;
	}
}

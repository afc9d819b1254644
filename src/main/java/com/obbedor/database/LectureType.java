package com.obbedor.database;

/**
 * Kind of a stored lecture. The value is what the Lectures table keeps in lecture_type.
 */
public enum LectureType {

	eLectureType_Quiz(0),		// Quiz of the course's question bank
	eLectureType_Video(1),		// Video file, kept encrypted once downloaded
	eLectureType_EBook(2),		// PDF document
	eLectureType_WebURL(3),		// Web page with its files, such as an mp4
	eLectureType_Audio(4),		// Audio file
	eLectureType_Other(5);		// Any other content

	private final int mValue;

	LectureType(int inValue) {
		mValue = inValue;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Null for a value that no lecture type has.
	 */
	public static LectureType FromValue(int inValue) {
		for (LectureType type : values()) {
			if (type.mValue == inValue) {
				return type;
			}
		}
		return null;
	}
}

package com.obbedor.services;

/**
 * Separate from com.obbedor.database.LectureType, which BEUtils compares against.
 */
public enum LectureType {
	
	eLectureType_Quiz,		// Lecture type is Quiz
	eLectureType_Video,		// Lecture type is Video
	eLectureType_Pdf,
}

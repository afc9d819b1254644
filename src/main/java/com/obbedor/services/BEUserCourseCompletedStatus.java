package com.obbedor.services;

/**
 * Returned by BEUtils.getDownloadedCourseCompletedStatus, which counts only downloaded topics.
 */
public enum BEUserCourseCompletedStatus {
	
	eBEUserCourseCompletedStatus_NotStarted,	// Course not even started
	eBEUserCourseCompletedStatus_InProgress,	// Course completion is in progress
	eBEUserCourseCompletedStatus_Completed		// Course has been completed for the specific user
}

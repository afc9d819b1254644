/*
 * Course data: ID, name, image URL, description and the current user's enrollment flag.
 */
package com.obbedor.database;

public class CourseDetail {

	public int mID;
	public String mName;
	public String mCourseImgURl;
	public boolean mIsCurrentUserEnrolled;
	public String mDescription;
}

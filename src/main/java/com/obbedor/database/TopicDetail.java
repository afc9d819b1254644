/*
 * A topic's ID, name, course, index, date-time text, lectures, new flag and all-downloaded flag.
 */
package com.obbedor.database;

import java.util.ArrayList;

public class TopicDetail {
	public int mID;
	public String mName;
	public int mContainingCourseID;
	public int mIndexID;
	public String mDateTime;
	public ArrayList<LectureDetail>	mLectureListDetails;
	public boolean mIsNew;
	public boolean mIsAllLecturesOfThisTopicDownloaded;
}

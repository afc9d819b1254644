/*
 * A lecture's ID, title, order index, owning topic, download flag, URLs, type and attached
 * supported files.
 */
package com.obbedor.database;

import java.util.ArrayList;

public class LectureDetail {
	
	public int mID;
	public String mTitle;
	public int mIndex;
	public int mContainingTopicId;
	public boolean mIsLectureDownloaded;
	public String mLectureUrl;
	public String webUrl;
	public ArrayList<SupportedFile> mSupportedFiles;
	public LectureType mType;

}

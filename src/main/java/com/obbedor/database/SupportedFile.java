/*
 * A file attached to a lecture, with its URL, local path, size and name.
 */
package com.obbedor.database;

public class SupportedFile {
	public String mID;
	public String mURL;
	public String mPath;
	public int mFileSize;
	public int mLectureID;
	public String mFileName;
	public String mDuration;
}

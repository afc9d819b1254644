/*
 * Pairs a topic's details with a flag for whether all its lectures are downloaded; the accessors
 * only read or write the two public fields.
 */
package com.obbedor.Adapter;

import com.obbedor.database.TopicDetail;

public class TopicDownloadListAdapterItem {

	public TopicDetail mTopicDetail;
	public boolean mIsAllLecturesOfThisTopicDownloaded;
	
	public TopicDetail getmTopicDetail() {
		return mTopicDetail;
	}
	
	public void setmIsAllLecturesOfThisTopicDownloaded(
			boolean mIsAllLecturesOfThisTopicDownloaded) {
		this.mIsAllLecturesOfThisTopicDownloaded = mIsAllLecturesOfThisTopicDownloaded;
	}
	
	public void setmTopicDetail(TopicDetail mTopicDetail) {
		this.mTopicDetail = mTopicDetail;
	}

	
}

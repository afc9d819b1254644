/*
 * Callbacks for removing a topic's downloaded lectures or a single one, for starting downloads of
 * a lecture list or a topic list, and for reporting, with a status flag, when the downloads for
 * one topic or a single lecture end.
 */
package com.obbedor.Adapter;

import com.obbedor.database.LectureDetail;
import com.obbedor.database.TopicDetail;

import java.util.ArrayList;

public interface TopicDownloadListAdapter_ResponseInterface {
	
	public void processRemoveDownloadedLecturesForTopic(int inTopicIndex);
	
	public void processRemoveDownloadedSingleLectureForTopic(int inTopicIndex, int inLectureIndex);
	
	public void processOnStartDownloadingCurrentLecturesForTopic(ArrayList<LectureDetail> inLecture);
	
	public void processOnStartDownloadingLecturesForTopics(ArrayList<TopicDetail> inTopic);

	public void processOnLecturesForOneTopicDownloadEnded(int inTopicIndex, boolean inStatus);
	
	public void processOnCurrentDownloadLectureEnded(int inLectureIndex, boolean inStatus);
}

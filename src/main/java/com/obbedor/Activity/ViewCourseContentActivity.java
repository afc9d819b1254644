/*
 * Shows one course's title and a list of its topics, limited to topics whose lectures are all
 * downloaded, and shows a topic's lectures when a topic is picked. onCreate reads the course ID
 * from the launching intent, loads course and topic rows through the shared content database
 * helper and fills a TopicViewListAdapter. The activity is also that adapter's
 * TopicAdapter_ResponseInterface, and processOnTopicClicked builds a lecture adapter for the
 * chosen topic. Both adapters get the same mCourseID, so onCreate must set it before any topic
 * click arrives.
 */
package com.obbedor.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.Adapter.LectureViewListAdapter;
import com.obbedor.Adapter.TopicAdapter_ResponseInterface;
import com.obbedor.Adapter.TopicViewListAdapter;
import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.TopicDetail;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

public class ViewCourseContentActivity extends AppCompatActivity
        implements TopicAdapter_ResponseInterface {

    /**
     * Stays -1 when the intent has no extras, and onCreate then shows neither a title nor a topic
     * list.
     */
    private int mCourseID = -1;
    private TopicViewListAdapter mTopicViewListAdapter = null;
    private LectureViewListAdapter mLectureViewListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_course_content_new);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so extras without courseID give 0,
            // not -1, and the block below still runs with ID 0.
            mCourseID = extras.getInt("courseID");
        }
        // Built even when the ID is -1, but only attached to a list inside the block below. The
        // activity is passed twice: once as the Activity and once as the response interface
        // implemented here.
        mTopicViewListAdapter  = new TopicViewListAdapter(getApplicationContext(),
                                                          R.layout.topic_view_list_item_new,
                                                          this,
                                                          mCourseID,
                                                          this);
        if ( mCourseID != -1 ){
            CourseDetail courseDetail = CommonInfo.getInstance().getContentDBHelper().getCourseDetail(mCourseID);
            TextView courseTitleTextView = (TextView)findViewById(R.id.view_course_course_title_text_box);
            courseTitleTextView.setText(courseDetail.mName);

            ArrayList<TopicDetail> topicsDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail (mCourseID);
            for (int i = 0 ; i < topicsDetails.size() ; i++ ){
                TopicDetail currentTopicDetail = topicsDetails.get(i);

                // Any topic with a lecture not yet downloaded is left out, so a course with
                // nothing downloaded shows an empty list.
                boolean isCurrentTopicDownloaded = BEUtils.isAllLecturesInTopicDownloaded(this,
                                                                                          mCourseID,
                                                                                          currentTopicDetail.mID);
                if ( isCurrentTopicDownloaded ){
                    mTopicViewListAdapter.add(currentTopicDetail);
                }

            }
            ListView topicListView = (ListView) findViewById(R.id.topics_view_list);
            topicListView.setAdapter(mTopicViewListAdapter);
        }

    }

    @Override
    public void processOnTopicClicked(int inTopicID) {
        // A new adapter replaces the previous one on every click. Unlike topics, lectures are
        // added without any download check.
        mLectureViewListAdapter = new LectureViewListAdapter(getApplicationContext(),
                                                             R.layout.lectures_view_list_item,
                                                             this,
                                                             mCourseID,
                                                             inTopicID);
        ArrayList<LectureDetail>  lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(inTopicID);
        for (int i = 0 ; i < lectureDetails.size() ; i++ ){
            LectureDetail currentLectureDetail = lectureDetails.get(i);
            mLectureViewListAdapter.add(currentLectureDetail);
        }
        // The separate lecture list is only bound in the portrait-only layout
        if ( getResources().getBoolean(R.bool.portrait_only) ){
            ListView lectureListView = (ListView) findViewById(R.id.lecture_view_list);
            lectureListView.setAdapter(mLectureViewListAdapter);
        }
    }

}

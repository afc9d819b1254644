/*
 * Shows one user's progress in one course. onCreate takes courseID and userID from the intent,
 * titles the screen with the user's name and lists the course's topics through
 * UserProgressViewListAdapter. A topic click comes back as processOnTopicClicked, which builds one
 * line per lecture of that topic and shows the lines in a dialog.
 */
package com.obbedor.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.obbedor.Adapter.TopicAdapter_ResponseInterface;
import com.obbedor.Adapter.UserProgressViewListAdapter;
import com.obbedor.R;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.LectureType;
import com.obbedor.database.TopicDetail;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

/**
 * One user's progress in one course: the course's topics, each read or not; a topic shows that
 * user's lectures, read or not, with the quiz scores.
 */
public class ViewUserProgressInCourseActivity extends BaseActivity implements TopicAdapter_ResponseInterface {

    /**
     * Set from the intent in onCreate and read again on every topic click.
     */
    private int mUserID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        Bundle extras = getIntent().getExtras();
        int courseID = extras.getInt("courseID");
        // getInt gives 0 when userID is missing.
        mUserID = extras.getInt("userID");
        setActionBarTitleText(CommonInfo.getInstance().getUserDBHelper().getUserDetail(mUserID).mName);

        UserProgressViewListAdapter topicAdapter = new UserProgressViewListAdapter(this, R.layout.user_progress_in_course_list_item, this, mUserID, this);
        for (TopicDetail topicDetail : CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(courseID)) {
            topicAdapter.add(topicDetail);
        }
        ListView topicListView = new ListView(this);
        topicListView.setAdapter(topicAdapter);
        setContentView(topicListView);
    }

    @Override
    public void processOnTopicClicked(int inTopicID) {
        ArrayList<Integer> readLectureIDs = CommonInfo.getInstance().getUserDBHelper().getReadLectures(mUserID);
        ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(inTopicID);
        String[] lectureLines = new String[lectureDetails.size()];
        for (int i = 0; i < lectureDetails.size(); i++) {
            LectureDetail lectureDetail = lectureDetails.get(i);
            // contains autoboxes the int ID and matches it by Integer equality; for example, a
            // read lecture titled Welcome gives "Welcome: " followed by the lecture_read string.
            lectureLines[i] = lectureDetail.mTitle + ": " + getString(readLectureIDs.contains(lectureDetail.mID) ? R.string.lecture_read : R.string.lecture_not_read);
            if (lectureDetail.mType == LectureType.eLectureType_Quiz) {
                // Only quiz lectures get the score part appended after a comma.
                lectureLines[i] += ", " + getString(R.string.quiz_score) + " " + CommonInfo.getInstance().getUserDBHelper().getScore(mUserID, lectureDetail.mID);
            }
        }
        // With a null listener, the lines are shown for reading only.
        new AlertDialog.Builder(this).setItems(lectureLines, null).show();
    }
}

/*
 * Lists the lectures of one topic of one course with each lecture's title, a type icon and a
 * duration, and opens the matching viewer when a row is tapped. Videos go to
 * CamtasiaVideoActivity, e-books to an external PDF viewer, web URL lectures to the video screen
 * for their .mp4 files, and quizzes to AttemptQuizActivity after pre-quiz and prior-attempt
 * checks. Opening an e-book marks it read locally for user logins, and two seconds later
 * readStatusSynchService sends the read status to the server. mCourseID and mTopicID are fixed at
 * construction and shared by every row.
 */
package com.obbedor.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.Activity.AttemptQuizActivity;
import com.obbedor.Activity.CamtasiaVideoActivity;
import com.obbedor.R;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.LectureType;
import com.obbedor.database.SupportedFile;
import com.obbedor.model.ScoreData;
import com.obbedor.networksCalls.ReadStatus;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.services.BELoginType;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LectureViewListAdapter extends ArrayAdapter {

    List list = new ArrayList();
    Activity mCurrentActivity = null;
    /**
     * Both start at -1, and the constructor always replaces them. They go into the extras of every
     * intent this adapter starts.
     */
    int mCourseID = -1;
    int mTopicID = -1;

    public LectureViewListAdapter(Context context,
                                  int resource,
                                  Activity inActivity,
                                  int inCourseID,
                                  int inTopicID) {
        super(context, resource);
        mCurrentActivity = inActivity;
        mCourseID = inCourseID;
        mTopicID  = inTopicID;
    }

    @Override
    public void add(Object object) {
        super.add(object);
        list.add(object);
    }

    /**
     * Returns the list field itself. The click handler casts it to a list of LectureDetail, so
     * only LectureDetail objects should be added.
     */
    public List getAllAdapterItems(){
        return list;
    }

    public int getcount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        row = convertView;
        DataHandler dataHandler;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.lectures_view_list_item, parent, false);
            dataHandler = new DataHandler();
            dataHandler.mDescTextView     = (TextView) row.findViewById(R.id.lecture_view_list_item_desc_text_view);
            dataHandler.mDurationTextView = (TextView) row.findViewById(R.id.lecture_view_list_item_duration_text_view);
            dataHandler.mIconView         = (ImageView)row.findViewById(R.id.lecture_view_list_item_icon);
            row.setTag(dataHandler);

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The holder carries only the lecture ID, so the full LectureDetail is found
                    // by scanning all items for that ID.
                    DataHandler dataHandler1 = (DataHandler) v.getTag();

                    ArrayList<LectureDetail> lectureDetails = (ArrayList)getAllAdapterItems();
                    for (int i = 0 ; i < lectureDetails.size() ; i++ ){

                        final LectureDetail currentLectureDetails         = lectureDetails.get(i);
                        ArrayList<SupportedFile> supportedFiles = currentLectureDetails.mSupportedFiles;
                        // Rows with other IDs are skipped. The break at the end of the else stops
                        // the scan after the first match, so a duplicated ID is handled only once.
                        if ( currentLectureDetails.mID != dataHandler1.mLectureID ){
                            continue;
                        }
                        else{
                            if ( currentLectureDetails.mType == LectureType.eLectureType_Video ){
                                // A video lecture needs exactly one supported file. With zero
                                // files or several, the user gets the no-content toast instead.
                                if ( supportedFiles.size() == 1 ) {

                                    SupportedFile supportedFile = supportedFiles.get(0);
                                    Intent currentVideoLectureViewActivity = new Intent(mCurrentActivity.getApplicationContext(),
                                                                                        CamtasiaVideoActivity.class);
                                    // The video screen gets the file's path and name plus the
                                    // lecture and course IDs, the same extras the web URL branch
                                    // sends.
                                    currentVideoLectureViewActivity.putExtra ("filePath",supportedFile.mPath);
                                    currentVideoLectureViewActivity.putExtra ("lectureTitle",currentLectureDetails.mTitle);
                                    currentVideoLectureViewActivity.putExtra ("fileName",supportedFile.mFileName);
                                    currentVideoLectureViewActivity.putExtra ("lectureID",currentLectureDetails.mID);
                                    currentVideoLectureViewActivity.putExtra ("courseID",mCourseID);
                                    mCurrentActivity.startActivity (currentVideoLectureViewActivity);
                                }
                                else {
                                    Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if ( currentLectureDetails.mType == LectureType.eLectureType_EBook) {
                                if ( supportedFiles.size() == 1) {
                                    SupportedFile supportedFile = supportedFiles.get(0);
                                    // The stored path is joined to BEUtils.getBasePath. When that
                                    // file does not exist, nothing happens and no toast is shown.
                                    File file = new File(BEUtils.getBasePath(mCurrentActivity) + supportedFile.mPath);
                                    if (file.exists()) {
                                        Uri path = Uri.fromFile(file);
                                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                        objIntent.setDataAndType(path, "application/pdf");
                                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {

                                            // Only user logins write the read mark locally. Other
                                            // login types open the file without it.
                                            if ( CommonInfo.getInstance().getCurrentUserDetails().mLoginType == BELoginType.eBELoginType_User) {
                                                CommonInfo.getInstance().getUserDBHelper().setReadLecture(currentLectureDetails.mID, CommonInfo.getInstance().getCurrentUserDetails().mID);
                                            }
                                            mCurrentActivity.startActivity(objIntent);

                                            // The no-argument Handler posts to the looper of the
                                            // thread running onClick. It runs the server sync 2000
                                            // ms later, using the current user's ID whatever the
                                            // login type.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    readStatusSynchService(mCourseID,currentLectureDetails.mID, CommonInfo.getInstance().getCurrentUserDetails().mID);
                                                }

                                            }, 2000);

                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(mCurrentActivity, "No application available in your device to view PDF file. Please install a PDF viewer application", Toast.LENGTH_SHORT).show();
                                        }

                                        }
                                }
                                else {
                                    Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();
                                }

                            }
                            else if ( currentLectureDetails.mType == LectureType.eLectureType_WebURL ){
                                // A web URL lecture must have at least one file. Each file whose
                                // name ends in lowercase .mp4 starts the video screen; other
                                // files, including .MP4, are ignored.
                                if ( supportedFiles.size() == 0 ){
                                    Toast.makeText(mCurrentActivity, "No content is available or downloaded for this lecture . Please contact the administrator.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    SupportedFile supportedFile = supportedFiles.get(0);
                                    for ( SupportedFile currentFile : supportedFiles){
                                        if (  currentFile.mFileName.endsWith(".mp4") ) {
                                            Intent currentVideoLectureViewActivity = new Intent(mCurrentActivity.getApplicationContext(),
                                                    CamtasiaVideoActivity.class);
                                            currentVideoLectureViewActivity.putExtra("filePath", currentFile.mPath);
                                            currentVideoLectureViewActivity.putExtra("lectureTitle", currentLectureDetails.mTitle);
                                            currentVideoLectureViewActivity.putExtra("fileName", currentFile.mFileName);
                                            currentVideoLectureViewActivity.putExtra("lectureID",currentLectureDetails.mID);
                                            currentVideoLectureViewActivity.putExtra("courseID",mCourseID);
                                            mCurrentActivity.startActivity(currentVideoLectureViewActivity);
                                        }
                                    }

                                }
                            }
                            else if ( currentLectureDetails.mType == LectureType.eLectureType_Quiz ){
                                // Admins fall through this empty branch and so skip the pre-quiz
                                // rule, but still face the attempted check below.
                                if (  CommonInfo.getInstance().getCurrentUserDetails().isAdminUser()) {

                                }
                                else if ( BEUtils.isPostQuiz(mCourseID,mTopicID,currentLectureDetails.mID) &&
                                           !BEUtils.isPreQuizAttempted (mCourseID) ){
                                    Toast.makeText(mCurrentActivity, "Please attempt pre-quiz of this course before attempting this post-quiz .", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // Prior attempts come from getReadLectures for the current user.
                                // The quiz counts as attempted if its ID appears anywhere in that
                                // list, with Integer entries unboxed for the comparison.
                                ArrayList<Integer> attemptedQuizList   = CommonInfo.getInstance().getUserDBHelper().getReadLectures(CommonInfo.getInstance().getCurrentUserDetails().mID);
                                boolean            isCurrentQuizAttempted = false;
                                for ( int i1 = 0 ; i1 < attemptedQuizList.size() ; i1++ ){
                                     if ( currentLectureDetails.mID == attemptedQuizList.get(i1) ){
                                         isCurrentQuizAttempted = true;
                                     }
                                }
                                if ( isCurrentQuizAttempted ){
                                    Toast.makeText(mCurrentActivity, "You have already attempted this quiz and you cannot attempt this again", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // The quiz screen gets the course, topic and lecture IDs. The
                                    // topic is always the one this adapter was built for.
                                    Intent currentAttemptQuizActivity = new Intent(mCurrentActivity.getApplicationContext(),
                                            AttemptQuizActivity.class);
                                    currentAttemptQuizActivity.putExtra("courseID",mCourseID);
                                    currentAttemptQuizActivity.putExtra("topicID",mTopicID);
                                    currentAttemptQuizActivity.putExtra("lectureID",currentLectureDetails.mID);
                                    mCurrentActivity.startActivity(currentAttemptQuizActivity);
                                }
                            }
                            // Reached for every lecture type once the matching row has been
                            // handled, and ends the scan.
                            break;
                        }
                    }

                }
            });


        } else {
            dataHandler = (DataHandler) row.getTag();
        }

        // The cast assumes every item is a LectureDetail; any other object throws
        // ClassCastException here.
        LectureDetail dataProvider = (LectureDetail) this.getItem(position);
        dataHandler.mDescTextView.setText (dataProvider.mTitle);
        dataHandler.mLectureID = dataProvider.mID;

        // Stays empty for e-book and web URL lectures, and for video or audio lectures without
        // exactly one file, which leaves the duration field blank.
        String lectureDuration = "";
        if ( dataProvider.mType == LectureType.eLectureType_Video) {
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.play));
            if ( dataProvider.mSupportedFiles.size() == 1 ){
                SupportedFile currentFile = dataProvider.mSupportedFiles.get(0);
                lectureDuration = "Duration " + currentFile.mDuration;
            }
        }
        else if ( dataProvider.mType == LectureType.eLectureType_EBook)
        {
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.documents));
        }
        else if ( dataProvider.mType == LectureType.eLectureType_Quiz)
        {
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.quiz));
        }
        else if ( dataProvider.mType  == LectureType.eLectureType_Audio){
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.audio));
            if ( dataProvider.mSupportedFiles.size() == 1 ){
                SupportedFile currentFile = dataProvider.mSupportedFiles.get(0);
                lectureDuration = "Duration " + currentFile.mDuration;
            }

        }

        // Quizzes always show a fixed ten-minute duration, whatever their files hold.
        if ( dataProvider.mType == LectureType.eLectureType_Quiz ){
           lectureDuration = "Duration 10:00" ;
        }

        // Durations ending in a space and 00:00 are hidden. A file duration of 03:25 shows
        // Duration 03:25, while 00:00 gives Duration 00:00 and a blank field. The else clears text
        // left over from a recycled row.
        if ( !lectureDuration.isEmpty() && !lectureDuration.endsWith (" 00:00") ) {
            dataHandler.mDurationTextView.setText(lectureDuration);
        }
        else {
            dataHandler.mDurationTextView.setText("");
        }


        return row;

    }

    static class DataHandler {
        TextView     mDescTextView;
        TextView     mDurationTextView;
        int mLectureID;
        ImageView mIconView;
    }

    /**
     * Builds the request body from the local read-status record for the course, module and user.
     * It sends the body with enqueue, so the call runs in the background and this method returns
     * at once. The reply list is not used; success and failure are only logged.
     */
    public void readStatusSynchService(int courseId, int coursemoduleId ,int userID){


        final ScoreData scoreData = CommonInfo.getInstance().getUserDBHelper().readstatusModuleSQLite(courseId,coursemoduleId,userID);

        Retrofit retrofit = RetrofitCalls.retrofit;
        ReadStatus apilist = retrofit.create(ReadStatus.class);

        Call<List<ScoreData>> call = apilist.repoStatus(scoreData);
        call.enqueue(new Callback<List<ScoreData>>() {
            @Override
            public void onResponse(Call<List<ScoreData>> call, Response<List<ScoreData>> response) {
                Log.d("QuizActivity",String.valueOf("OnResponseMessage" + scoreData));
            }
            @Override
            public void onFailure(Call<List<ScoreData>> call, Throwable t) {
                Log.e(getClass().getSimpleName(),t.getMessage());
            }
        });

    }

}

/*
 * Shows one course's topics and lectures in a sticky-header list and lets the user download or
 * delete their media files on the device. onCreate reads the course id and loads course, topic and
 * lecture rows from the local content database into a TopicDownloadListAdapter. It also starts two
 * Retrofit uploads whose replies are ignored. Downloads run as queues: a start method fills a
 * pending list, a start-next method hands the head item to an async task, and the matching ended
 * callback moves that head into a success or error list and calls start-next again until nothing
 * is pending. When a queue empties, adapter rows and database flags are updated and a toast
 * reports the outcome; deletions ask for confirmation, remove files through BEUtils and reset the
 * same flags.
 */
package com.obbedor.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.Adapter.LectureViewListAdapter;
import com.obbedor.Adapter.TopicDownloadListAdapter;
import com.obbedor.Adapter.TopicDownloadListAdapterItem;
import com.obbedor.Adapter.TopicDownloadListAdapter_ResponseInterface;
import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.TopicDetail;
import com.obbedor.model.CourseModule;
import com.obbedor.model.UserEnrolled;
import com.obbedor.networksCalls.CourseModuleParams;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.networksCalls.UserEnrolledParams;
import com.obbedor.services.BEUtils;
import com.obbedor.services.GenericProgressDialog;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_DownloadAllLecturesInLesson;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_DownloadCurrentLecturesInLesson;
import com.obbedor.utility.CommonInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The activity implements TopicDownloadListAdapter_ResponseInterface itself and passes itself to
 * the adapter built in onCreate, so the download and delete methods below are the adapter's
 * targets.
 */
public class DownloadLessonsInCourseActivity extends AppCompatActivity implements TopicDownloadListAdapter_ResponseInterface {

    private Context context;
    ImageView imageView;
    TextView mTitleCourse;
    /**
     * Stays -1 when the launching intent carries no extras; if extras exist but lack "courseID",
     * Bundle.getInt yields 0 instead.
     */
    private int mCourseID = -1;
    private String mCourseName = "";
    private StickyListHeadersListView stickyListHeadersListView;
    private TopicDownloadListAdapter mAdapter = null;
    private LectureViewListAdapter mLectureAdapter = null;
    private GenericProgressDialog mProgressDialog = null;
    /**
     * Topics still waiting in the current run; index 0 is always the topic whose task is running,
     * which is what the ended callback relies on when it moves element 0.
     */
    private ArrayList<TopicDetail> mTopicDownloadListAdapterItemsToBeDownloaded = null;
    /**
     * Filled as topics finish; with the pending list it gives the "N Of M" progress count, and the
     * error list decides the final toast.
     */
    private ArrayList<TopicDetail> mTopicDownloadListAdapterItemsSuccessfullyDownloaded = null;
    private ArrayList<TopicDetail> mTopicDownloadListAdapterItemsNotDownloadedDueToError = null;
    /**
     * Same three-list queue for single lectures, driven by startDownloadCurrentLectureOfTopic.
     */
    private ArrayList<LectureDetail> mLectureDownloadListAdapterItemsToBeDownloaded = null;
    private ArrayList<LectureDetail> mLectureDownloadListAdapterItemsSuccessfullyDownloaded = null;
    private ArrayList<LectureDetail> mLectureDownloadListAdapterItemsNotDownloadedDueToError = null;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        //Implementing orientation for specific activity
        if (getResources().getBoolean(R.bool.portrait_only)){
            // portrait_only is a bool resource, so it can differ by device configuration; any
            // configuration where it is false is locked to landscape instead.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mTitleCourse = (TextView) findViewById(R.id.course_content_title);
        imageView = (ImageView) findViewById(R.id.imageViewplaces);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Every later database query and folder name under Module_ uses this value, so a
            // missing extra carries -1 through the whole screen.
            this.mCourseID = extras.getInt("courseID");

        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is hidden because the course name is shown in mTitleCourse instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Course name and image URL come from the local database row for mCourseID, not from the
        // intent.
        CourseDetail courseDetail = CommonInfo.getInstance().getContentDBHelper(this).getCourseDetail(mCourseID);
        mCourseName = courseDetail.mName;
        mTitleCourse.setText(mCourseName);
        // DiskCacheStrategy.ALL keeps both the source image and the resized result in Glide's disk
        // cache, so reopening the screen can reuse them.
        Glide.with(this).load(courseDetail.mCourseImgURl).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        // The adapter must exist before showTopicDetails, which fills it; it receives the
        // application context plus this activity twice, once as the activity and once as the
        // response interface.
        mAdapter = new TopicDownloadListAdapter(getApplicationContext(), R.layout.topics_download_list_item, this, this.mCourseID, this);
        showTopicDetails();
        stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.lessons_dowload_list_view);
        // The list view gets an adapter that is already populated, so the first layout pass shows
        // the rows.
        stickyListHeadersListView.setAdapter(mAdapter);

        ImageButton downloadAllLessonsButton = (ImageButton) findViewById(R.id.download_all_lessons);
        downloadAllLessonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* if network available, proceed with download , else show error message */
                if (BEUtils.isInternetConnectionAvailable(getApplicationContext()) == true) {
                    // Internet is known to be up at this point; the Wi-Fi check only chooses which
                    // confirmation message is shown, and both dialogs start the same download on
                    // Yes.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWiFi.isConnected()) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DownloadLessonsInCourseActivity.this);
                        // set title
                        alertDialogBuilder.setTitle(R.string.network_active);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(R.string.wifi_connectivity_msg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // process start download of lessons if user hits the "YES" or "Start" or equivalent button
                                        processOnStartDownloadingLecturesForTopics((ArrayList<TopicDetail>) (mAdapter.getAllTopicAdapterItems()));
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No just closes the dialog; nothing is queued.
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(R.drawable.wifi);
                        // setCancelable(false) means only Yes or No can close the dialog; the
                        // returned AlertDialog is not used afterwards.
                        AlertDialog alertDialog = alertDialogBuilder.show();


                    } else {
                        // Non-Wi-Fi path: identical buttons and action, differing only in the
                        // message resource.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DownloadLessonsInCourseActivity.this);
                        // set title
                        alertDialogBuilder.setTitle(R.string.network_active);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(R.string.network_check_3g_msg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // process start download if user hits the "YES" or "Start" or equivalent button
                                        processOnStartDownloadingLecturesForTopics((ArrayList<TopicDetail>) (mAdapter.getAllTopicAdapterItems()));
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(R.drawable.wifi);
                        AlertDialog alertDialog = alertDialogBuilder.show();
                    }
                } else {
                    // Without a connection nothing is queued and the list is left as it is.
                    Toast.makeText(getApplicationContext(), R.string.network_error_message_no_internet_connection, Toast.LENGTH_LONG).show();
                }
            }

        });
        // One dialog serves both download queues; each queue shows it when it starts and dismisses
        // it when its pending list runs empty, and every async task receives it together with a
        // prefix text.
        this.mProgressDialog = GenericProgressDialog.createProgressDialog(this, "Downloading ");
        // The six lists are created once and reused for every run; each start method clears its
        // own three lists instead of allocating new ones.
        this.mTopicDownloadListAdapterItemsToBeDownloaded = new ArrayList<TopicDetail>();
        this.mTopicDownloadListAdapterItemsSuccessfullyDownloaded = new ArrayList<TopicDetail>();
        this.mTopicDownloadListAdapterItemsNotDownloadedDueToError = new ArrayList<TopicDetail>();
        this.mLectureDownloadListAdapterItemsToBeDownloaded = new ArrayList<LectureDetail>();
        this.mLectureDownloadListAdapterItemsSuccessfullyDownloaded = new ArrayList<LectureDetail>();
        this.mLectureDownloadListAdapterItemsNotDownloadedDueToError = new ArrayList<LectureDetail>();

        // Both syncs are fire-and-forget uploads of local rows; their callbacks are empty, so a
        // failed upload is neither retried nor shown.
        UserEnrolledSync();
        courseModuleSQLSync(mCourseID);
    }

    /**
     * Loads every topic of the course, attaches each topic's lectures to its TopicDetail, and
     * gathers all lectures into one flat list in topic order. Example: two topics with 3 and 2
     * lectures give a flat list of 5. Both lists then go to the adapter.
     */
    public void showTopicDetails() {
        // Any exception from the database calls is swallowed; if it happens before addTopicList
        // runs, the adapter stays empty and no message appears.
        try {
            ArrayList<TopicDetail> topicsDetail = CommonInfo.getInstance().getContentDBHelper(this).getAllTopicsDetail(this.mCourseID);
            ArrayList<LectureDetail> lectureDetails = new ArrayList<>();

            for (int i = 0; i < topicsDetail.size(); i++) {
                TopicDetail currentTopicDetail = topicsDetail.get(i);
                TopicDownloadListAdapterItem currentTopicDownloadListAdapterItem = new TopicDownloadListAdapterItem();
                currentTopicDownloadListAdapterItem.mTopicDetail = currentTopicDetail;

                List<LectureDetail> lectureDetails1 = CommonInfo.getInstance().getContentDBHelper(this).getAllLecturesDetail(currentTopicDetail.mID);
                for (LectureDetail lectureDetail : lectureDetails1) {
                    lectureDetails.add(lectureDetail);
                }
                // The lecture copy is stored on the TopicDetail shared with topicsDetail, so each
                // topic handed to the adapter carries its own lectures; the topic queue's
                // completion code reads them back through mLectureListDetails.
                currentTopicDownloadListAdapterItem.mTopicDetail.mLectureListDetails = new ArrayList<>(lectureDetails1);
                currentTopicDownloadListAdapterItem.mIsAllLecturesOfThisTopicDownloaded = BEUtils.isAllLecturesInTopicDownloaded(this, this.mCourseID, currentTopicDetail.mID);

            }
            // Topics and the flat lecture list go in separately; later code reads them back with
            // getAllTopicAdapterItems and getAllAdapterItems.
            this.mAdapter.addTopicList(topicsDetail);
            this.mAdapter.addLectureList(lectureDetails);

        } catch (Exception ex) {

        }
    }



    /**
     * Sends all enrollment rows composed from the user database in one asynchronous Retrofit call;
     * enqueue returns at once, so onCreate is not held up by the network.
     */
    public void UserEnrolledSync(){
        List<UserEnrolled> userEnrolled = CommonInfo.getInstance().getUserDBHelper().composeUserEnrolledSQLite();
        // RetrofitCalls.retrofit is a shared static client; create builds a new UserEnrolledParams
        // proxy from it on each call.
        Retrofit retrofit = RetrofitCalls.retrofit;
        UserEnrolledParams enrolledParams = retrofit.create(UserEnrolledParams.class);
        enrolledParams.enrolledUser(userEnrolled).enqueue(new Callback<List<UserEnrolled>>() {
            @Override
            public void onResponse(Call<List<UserEnrolled>> call, Response<List<UserEnrolled>> response) {
            }

            @Override
            public void onFailure(Call<List<UserEnrolled>> call, Throwable t) {
            }
        });
    }

    /**
     * Same pattern for the course's module rows, selected by courseId.
     */
    public void courseModuleSQLSync(int courseId){
        List<CourseModule> courseModulesList = CommonInfo.getInstance().getContentDBHelper().composeCourseModule(courseId);
        Retrofit retrofit = RetrofitCalls.retrofit;
        CourseModuleParams courseModuleParams = retrofit.create(CourseModuleParams.class);
        courseModuleParams.courseModule(courseModulesList).enqueue(new Callback<List<CourseModule>>() {
            @Override
            public void onResponse(Call<List<CourseModule>> call, Response<List<CourseModule>> response) {
            }

            @Override
            public void onFailure(Call<List<CourseModule>> call, Throwable t) {

            }
        });
    }


    @Override
    public void processOnLecturesForOneTopicDownloadEnded(int inTopicID, boolean inIsDownloaded) {
        if (inIsDownloaded == true) {
            this.mTopicDownloadListAdapterItemsSuccessfullyDownloaded.add(this.mTopicDownloadListAdapterItemsToBeDownloaded.get(0));
        } else {
            this.mTopicDownloadListAdapterItemsNotDownloadedDueToError.add(this.mTopicDownloadListAdapterItemsToBeDownloaded.get(0));
        }

        // Removing the head before calling start-next is what advances the queue; without it the
        // same topic would be started again.
        this.mTopicDownloadListAdapterItemsToBeDownloaded.remove(0);
        // start the next topic download
        startdownloadAllLecturesOfTopics();
    }

    @Override
    public void processOnCurrentDownloadLectureEnded(int inLectureID, boolean inIsDownloaded) {
        if (inIsDownloaded == true) {
            this.mLectureDownloadListAdapterItemsSuccessfullyDownloaded.add(this.mLectureDownloadListAdapterItemsToBeDownloaded.get(0));
        } else {
            this.mLectureDownloadListAdapterItemsNotDownloadedDueToError.add(this.mLectureDownloadListAdapterItemsToBeDownloaded.get(0));
        }

        // Removing the head advances the lecture queue before the next start.
        this.mLectureDownloadListAdapterItemsToBeDownloaded.remove(0);
        // start the next lecture download
        startDownloadCurrentLectureOfTopic();
    }

    @Override
    public void processOnStartDownloadingLecturesForTopics(ArrayList<TopicDetail> inTopicDownloadListAdapterItems) {
        /* prepare the list of items  that needs to be downloaded , after filtering for
        (a) items which are not quiz only type
        (b) items which are NOT completely downloaded yet
         */
        this.mTopicDownloadListAdapterItemsNotDownloadedDueToError.clear();
        // All three lists are cleared so counts and results from an earlier run cannot leak into
        // this run's progress text or final toast.
        this.mTopicDownloadListAdapterItemsSuccessfullyDownloaded.clear();
        this.mTopicDownloadListAdapterItemsToBeDownloaded.clear();

        for (int i = 0; i < inTopicDownloadListAdapterItems.size(); i++) {
            TopicDetail currentItem = inTopicDownloadListAdapterItems.get(i);
            if (CommonInfo.getInstance().getContentDBHelper().doesTopicHasQuizTypeContentOnly(currentItem.mID) == false && currentItem.mIsAllLecturesOfThisTopicDownloaded == false) {
                this.mTopicDownloadListAdapterItemsToBeDownloaded.add(currentItem);
            }
        }

        this.mProgressDialog.show();
        // start the first topic download
        startdownloadAllLecturesOfTopics();
    }

    @Override
    public void processOnStartDownloadingCurrentLecturesForTopic(ArrayList<LectureDetail> inLectureDownloadListAdapterItems) {
        /* prepare the list of lectures that needs to be downloaded */
        this.mLectureDownloadListAdapterItemsNotDownloadedDueToError.clear();
        this.mLectureDownloadListAdapterItemsSuccessfullyDownloaded.clear();
        this.mLectureDownloadListAdapterItemsToBeDownloaded.clear();
        for (int i = 0; i < inLectureDownloadListAdapterItems.size(); i++) {
            LectureDetail currentItem = inLectureDownloadListAdapterItems.get(i);


            this.mLectureDownloadListAdapterItemsToBeDownloaded.add(currentItem);

        }

        // The shared dialog opens before the first task so the task can write progress into it.
        this.mProgressDialog.show();
        // start the first lecture download
        startDownloadCurrentLectureOfTopic();
    }


    /**
     * Starts the head topic if any remain; otherwise finishes the run. The completion work lives
     * only in this else branch, reached either from the start method or from the ended callback.
     */
    public void startdownloadAllLecturesOfTopics() {
        if (this.mTopicDownloadListAdapterItemsToBeDownloaded.size() > 0) {
            TopicDetail ld = mTopicDownloadListAdapterItemsToBeDownloaded.get(0);
            String progressPrefixMessage = "";
            // Example: five topics queued; after one success and one error three remain, so total
            // = 1 + 1 + 3 = 5 and current = 5 - 3 + 1 = 3, giving "Installing Topics 3 Of 5" and
            // two line breaks. Total stays 5 all run because each finished topic moves from
            // pending into one result list.
            int totalTopicsThatHadToBeDownloadedThisSession = this.mTopicDownloadListAdapterItemsSuccessfullyDownloaded.size() + this.mTopicDownloadListAdapterItemsNotDownloadedDueToError.size() + this.mTopicDownloadListAdapterItemsToBeDownloaded.size();
            int currentTopicNumberWhichisBeinDownloaded = totalTopicsThatHadToBeDownloadedThisSession - this.mTopicDownloadListAdapterItemsToBeDownloaded.size() + 1;
            progressPrefixMessage += "Installing Topics ";
            progressPrefixMessage += String.valueOf(currentTopicNumberWhichisBeinDownloaded);
            progressPrefixMessage += " Of ";
            progressPrefixMessage += String.valueOf(totalTopicsThatHadToBeDownloadedThisSession);
            progressPrefixMessage += "\n\n";

            // The topic name is passed as the file name, and the folder is base path, then
            // Module_<courseID>, then Lesson_<topicID>; mkdirs also creates any missing parent
            // folders.
            String fileName = ld.mName;
            File path = new File(BEUtils.getBasePath(this)
                    + "/Module_" + mCourseID
                    + "/Lesson_" + ld.mID);
            if (!path.exists()) {
                path.mkdirs();
            }

            // The URL map for this topic is built with the current user's access token; the task
            // receives it with the folder, the shared dialog, the prefix, this activity and the
            // topic id.
            HashMap<String, String> lecture_urls = CommonInfo.getInstance().getContentDBHelper().getFileURL(ld.mID, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
            new BEAsyncWebServiceTask_DownloadAllLecturesInLesson
                    (this, lecture_urls, path, fileName, mProgressDialog, progressPrefixMessage, this, ld.mID).execute();

        } else {
            // for completion of this download , show the notification
            // first dismiss
            this.mProgressDialog.dismiss();
            this.mProgressDialog.cancel();
            String resultString = "";
            // One topic in the error list is enough to show the retry message, even when the
            // others succeeded.
            if (this.mTopicDownloadListAdapterItemsNotDownloadedDueToError.size() == 0) {
                resultString = "Download complete !";
            } else {
                resultString = "There was some error in downloading some lectures.Please try again";
            }

            Toast toast = Toast.makeText(this, resultString, Toast.LENGTH_LONG);
            toast.show();
            //update for lecture then topic downloaded

            ArrayList<TopicDetail> oldList = (ArrayList<TopicDetail>) (mAdapter.getAllTopicAdapterItems());
            ArrayList<TopicDetail> newList = new ArrayList<TopicDetail>();
            ArrayList<LectureDetail> oldlectureList = (ArrayList<LectureDetail>) (mAdapter.getAllAdapterItems());
            ArrayList<LectureDetail> newLectureList = new ArrayList<LectureDetail>();

            // Rebuilds the topic rows in place: a topic not yet marked downloaded whose id appears
            // in the success list is marked downloaded, lectures of that topic still unmarked in
            // the adapter's flat lecture list are marked and written to the database, and the
            // topic's new flag is cleared. newList holds the same objects in the same order.
            for (int i = 0; i < oldList.size(); i++) {
                TopicDetail currentItem = oldList.get(i);
                if (currentItem.mIsAllLecturesOfThisTopicDownloaded) {
                } else {
                    for (int j = 0; j < mTopicDownloadListAdapterItemsSuccessfullyDownloaded.size(); j++) {
                        if (currentItem.mID == mTopicDownloadListAdapterItemsSuccessfullyDownloaded.get(j).mID) {
                            // This topic flag is set in memory here; the topic row itself is
                            // written to the database only in the new-flag step below.
                            currentItem.mIsAllLecturesOfThisTopicDownloaded = true;
                            for (int l = 0; l < oldlectureList.size(); l++) {
                                LectureDetail currentLecturelist = oldlectureList.get(l);
                                if (currentLecturelist.mIsLectureDownloaded) {
                                } else {
                                    for (int k = 0; k < mTopicDownloadListAdapterItemsSuccessfullyDownloaded.get(j).mLectureListDetails.size(); k++) {
                                        if (currentLecturelist.mContainingTopicId == mTopicDownloadListAdapterItemsSuccessfullyDownloaded.get(j).mID) {
                                            currentLecturelist.mIsLectureDownloaded = true;
                                            CommonInfo.getInstance().getContentDBHelper().updateLectureDetails(currentLecturelist);
                                        }
                                    }
                                }
                            }
                            //update for is new
                            if (currentItem.mIsNew == true) {
                                // Clearing mIsNew and writing the topic back is how a freshly
                                // downloaded topic stops being shown as new.
                                currentItem.mIsNew = false;
                                CommonInfo.getInstance().getContentDBHelper().updateTopicDetails(currentItem);
                            }
                            // The search over successful topics stops at the first id match.
                            break;
                        }
                    }
                }
                newList.add(currentItem);
            }
            // The adapter is cleared and refilled with the same objects so notifyDataSetChanged
            // redraws the rows with their updated flags.
            mAdapter.clear();
            mAdapter.addAll(newList);
            mAdapter.addAll(newLectureList);
            mAdapter.notifyDataSetChanged();
            // All three lists are emptied so the next run starts from zero counts.
            this.mTopicDownloadListAdapterItemsNotDownloadedDueToError.clear();
            this.mTopicDownloadListAdapterItemsSuccessfullyDownloaded.clear();
            this.mTopicDownloadListAdapterItemsToBeDownloaded.clear();
        }
    }

    /**
     * Single-lecture counterpart: the lecture title is the file name and the folder is the one of
     * the lecture's topic, so its files sit in the same Lesson_ folder as a whole-topic download.
     * The progress text carries no counts.
     */
    public void startDownloadCurrentLectureOfTopic() {
        if (this.mLectureDownloadListAdapterItemsToBeDownloaded.size() > 0) {
            LectureDetail ld = mLectureDownloadListAdapterItemsToBeDownloaded.get(0);
            String progressPrefixMessage = "";
            progressPrefixMessage += "Installing Lecture ";

            String fileName = ld.mTitle;
            File path = new File(BEUtils.getBasePath(this)
                    + "/Module_" + mCourseID
                    + "/Lesson_" + ld.mContainingTopicId);
            if (!path.exists()) {
                path.mkdirs();
            }
            // URLs are resolved by lecture id with the user's access token; the task also receives
            // both the topic id and the lecture id.
            HashMap<String, String> lecture_urls = CommonInfo.getInstance().getContentDBHelper().getCurrentFileURL(ld.mID, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
            new BEAsyncWebServiceTask_DownloadCurrentLecturesInLesson
                    (this, lecture_urls, path, fileName, mProgressDialog, progressPrefixMessage, this, ld.mContainingTopicId, ld.mID).execute();

        } else {
            // for completion of this download , show the notification
            // first dismiss
            this.mProgressDialog.dismiss();
            this.mProgressDialog.cancel();
            String resultString = "";
            // An empty error list gives the success toast; any failed lecture gives the retry
            // message.
            if (this.mLectureDownloadListAdapterItemsNotDownloadedDueToError.size() == 0) {
                resultString = "Download complete !";
            } else {
                resultString = "There was some error in downloading some lectures.Please try again";
            }

            Toast toast = Toast.makeText(this, resultString, Toast.LENGTH_LONG);
            toast.show();

            ArrayList<LectureDetail> oldList = (ArrayList<LectureDetail>) (mAdapter.getAllAdapterItems());
            ArrayList<LectureDetail> newList = new ArrayList<LectureDetail>();
            // Marks adapter lectures whose id appears in the success list as downloaded and writes
            // each one back; other lectures keep their state, and the order is unchanged.
            for (int i = 0; i < oldList.size(); i++) {
                LectureDetail currentItem = oldList.get(i);
                if (currentItem.mIsLectureDownloaded) {
                } else {
                    for (int j = 0; j < mLectureDownloadListAdapterItemsSuccessfullyDownloaded.size(); j++) {
                        if (currentItem.mID == mLectureDownloadListAdapterItemsSuccessfullyDownloaded.get(j).mID) {
                            currentItem.mIsLectureDownloaded = true;
                            CommonInfo.getInstance().getContentDBHelper().updateLectureDetails(currentItem);
                            break;
                        }
                    }
                }
                newList.add(currentItem);
            }
            mAdapter.clear();
            mAdapter.addAll(newList);
            mAdapter.notifyDataSetChanged();
            this.mLectureDownloadListAdapterItemsNotDownloadedDueToError.clear();
            this.mLectureDownloadListAdapterItemsSuccessfullyDownloaded.clear();
            this.mLectureDownloadListAdapterItemsToBeDownloaded.clear();
        }


    }


    //refresh the list and view after deleting the downloaded lectures
    public void refreshListAfterRemovalOfTopic(int inTopicID) {
        // Resets the deleted topic's downloaded flag, then writes every topic in the list back to
        // the database, changed or not.
        ArrayList<TopicDetail> oldList = (ArrayList<TopicDetail>) (mAdapter.getAllTopicAdapterItems());
        ArrayList<TopicDetail> newList = new ArrayList<TopicDetail>();
        ArrayList<LectureDetail> oldlectureList = (ArrayList<LectureDetail>) (mAdapter.getAllAdapterItems());
        ArrayList<LectureDetail> newLectureList = new ArrayList<LectureDetail>();
        for (int i = 0; i < oldList.size(); i++) {
            TopicDetail currentItem = oldList.get(i);
            if (currentItem.mID == inTopicID) {
                currentItem.mIsAllLecturesOfThisTopicDownloaded = false;
            }
            newList.add(currentItem);
            CommonInfo.getInstance().getContentDBHelper().updateTopicDetails(currentItem);
        }
        // The topic's lectures lost their files too.
        for (LectureDetail lecture : oldlectureList) {
            // Only lectures of this topic still marked downloaded are reset and written, so rows
            // of other topics are not touched.
            if (lecture.mContainingTopicId == inTopicID && lecture.mIsLectureDownloaded) {
                lecture.mIsLectureDownloaded = false;
                CommonInfo.getInstance().getContentDBHelper().updateLectureDetails(lecture);
            }
        }

        // Only topics are re-added here; the lecture flags were changed directly on the objects
        // the adapter already holds.
        mAdapter.clear();
        mAdapter.addAll(newList);
        mAdapter.notifyDataSetChanged();
    }

    //refresh the list and view after deleting the downloaded lecture
    public void refreshListAfterRemovalOfLecture(int inLectureID) {
        // Resets only the matching lecture, yet every lecture in the list is written back to the
        // database.
        ArrayList<LectureDetail> oldList = (ArrayList<LectureDetail>) (mAdapter.getAllAdapterItems());
        ArrayList<LectureDetail> newList = new ArrayList<LectureDetail>();
        for (int i = 0; i < oldList.size(); i++) {
            LectureDetail currentItem = oldList.get(i);
            if (currentItem.mID == inLectureID) {
                currentItem.mIsLectureDownloaded = false;
            }
            newList.add(currentItem);
            CommonInfo.getInstance().getContentDBHelper().updateLectureDetails(currentItem);
        }

        mAdapter.clear();
        mAdapter.addAll(newList);
        mAdapter.notifyDataSetChanged();
    }


    //for deleting the downloaded lectures
    @Override
    public void processRemoveDownloadedLecturesForTopic(final int inTopicID) {
        // Nothing is deleted until the user confirms with Yes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // For a quiz-only topic, Yes closes the dialog with no deletion and no
                        // message.
                        boolean isQuizOnly = CommonInfo.getInstance().getContentDBHelper().doesTopicHasQuizTypeContentOnly(inTopicID);

                        // DOES NOT allow delete for quiz only topic
                        if (isQuizOnly == false) {

                            // BEUtils removes the downloaded files for this course and topic; only
                            // when it returns true are the internal file removed and the list
                            // refreshed, so a failed delete leaves every flag unchanged.
                            boolean delet_result = BEUtils.deleteDownloadedTopicWithAllLectures(DownloadLessonsInCourseActivity.this, mCourseID, inTopicID);

                            if (delet_result) {
                                Toast.makeText(DownloadLessonsInCourseActivity.this, "Deleted successfully!", Toast.LENGTH_LONG).show();
                                BEUtils.deleteInternalFile(mCourseID, inTopicID, DownloadLessonsInCourseActivity.this);
                                DownloadLessonsInCourseActivity.this.refreshListAfterRemovalOfTopic(inTopicID);
                            } else
                                Toast.makeText(DownloadLessonsInCourseActivity.this, "Problem in deleting!!", Toast.LENGTH_LONG).show();


                        }

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    //for deleting only one downloaded lecture
    @Override
    public void processRemoveDownloadedSingleLectureForTopic(final int inLectureID, final int inTopicID) {
        // Unlike topic deletion, there is no quiz-only check here.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the files of this lecture are deleted from the topic's folder.
                        boolean delet_result = BEUtils.deleteDownloadedSingleLecture(DownloadLessonsInCourseActivity.this, mCourseID, inTopicID, inLectureID);

                        if (delet_result) {
                            Toast.makeText(DownloadLessonsInCourseActivity.this, "Deleted successfully!", Toast.LENGTH_LONG).show();
                            // deleteInternalFile receives the course and topic ids, the same
                            // arguments as in a whole-topic delete.
                            BEUtils.deleteInternalFile(mCourseID, inTopicID, DownloadLessonsInCourseActivity.this);
                            // Only the one lecture row is reset; the topic's downloaded flag is
                            // left as it was.
                            DownloadLessonsInCourseActivity.this.refreshListAfterRemovalOfLecture(inLectureID);
                        } else
                            Toast.makeText(DownloadLessonsInCourseActivity.this, "Problem in deleting!!", Toast.LENGTH_LONG).show();

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    @Override
    protected void onPause() {
        // Both lifecycle hooks only call the superclass; no download state is paused, saved or
        // restored here.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

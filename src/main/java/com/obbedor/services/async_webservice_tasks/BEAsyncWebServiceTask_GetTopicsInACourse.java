/*
 * Syncs one course's topics and lectures from the web service into the local content database,
 * keeping a blocking progress dialog up while it runs and then opening the next screen. The
 * background step fetches the course contents, adds new topics, rewrites changed topics after
 * deleting their downloaded files and lecture rows, and stores each visible module as a lecture
 * with its files. Topic ids seen in the response are gathered, and stored topics of this course
 * that are absent are deleted along with their files and lectures. Errors are recorded in
 * mWebServicesErrorCode on the worker thread and read in onPostExecute to pick a toast.
 */
package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.R;
import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.LectureType;
import com.obbedor.database.SupportedFile;
import com.obbedor.database.TopicDetail;
import com.obbedor.services.BEAsyncTask_ResponseInterface;
import com.obbedor.services.BEUtils;
import com.obbedor.services.BEWebServices;
import com.obbedor.services.BEWebServicesErrorCode;
import com.obbedor.services.BEWebServicesResult;
import com.obbedor.services.GenericProgressDialog;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BEAsyncWebServiceTask_GetTopicsInACourse extends AsyncTask<String, String, String>
{
    // Web-Services Error Code. Possible error reason if the webservice returns failure.
    BEWebServicesErrorCode mWebServicesErrorCode = null;

    // Intent which will be launched after this task is done
    private Intent mIntentToBeLaunchedAfterThisAsyncTaskIsFinished;

    // Dialog to block the UI while this task is in progress
    private GenericProgressDialog mDialog;

    // Current activity where this intent is launched
    private Activity mCurrentActivity;


    /**
     * Total shown after the slash in the progress message built by onProgressUpdate.
     */
    private int mTotalNoOfCourses;

    // Response interface implementor which would do specific task depending on the caller activity
    BEAsyncTask_ResponseInterface mResponseInterface = null;

    // Create a web service task
    public BEAsyncWebServiceTask_GetTopicsInACourse(Activity inActivity, Intent inIntent, int inModuleID)
    {


        mIntentToBeLaunchedAfterThisAsyncTaskIsFinished = inIntent;
        mCurrentActivity = inActivity;
        // The id given as inModuleID is used as the course id: in the request URL, in the local
        // folder path of each file, as each topic's containing course, and as the "courseID" extra
        // on the launched intent.
        this.mCourseID = inModuleID;

    }

    private int mCourseID;

    @Override
    protected void onPreExecute()
    {
        // Make the screen active
        mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Display a progress dialog while the topic list is fetched
        mDialog = GenericProgressDialog.createProgressDialog(mCurrentActivity, mCurrentActivity.getApplicationContext().getResources().getString(R.string.topics_list_fetching));
        mDialog.show();
    }

    // Returns the lower-cased text after the last dot, or null if there is none
    public static String getExtension(String fileName)
    {
        String ext = null;
        int dotInd = fileName.lastIndexOf('.');
        // A dot at index 0 or as the last character gives null, so "notes.PDF" gives "pdf", while
        // ".hidden" and "draft." give null.
        if (dotInd > 0 && dotInd < fileName.length() - 1)
            ext = fileName.substring(dotInd + 1).toLowerCase();
        return ext;
    }

    // Returns true if the relative path resolves to a location below the given folder
    private static boolean isInsideFolder(String folder, String relativePath) throws IOException
    {
        // Both paths are made canonical so that ".." parts and links are resolved before the
        // prefix test; comparing against the base plus a separator also rejects a target equal to
        // the base itself, as from an empty name.
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, relativePath).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Returns "" when the service reports an error and null otherwise; onPostExecute does not read
     * this value and relies on mWebServicesErrorCode instead.
     */
    @Override
    protected String doInBackground(String... params)
    {

        // Any exception, such as a missing JSON key, a failed path resolution or a bad id, ends
        // processing with the unknown error code; rows already written before it stay in the
        // database and the stale-topic deletion below is not reached.
        try
        {
            // Get the url for fetching the json response of a particular course with its detailed list of lessons and all their paths
            // And lesson names
            String fetchDetailOfACourseUrl = "&wsfunction=bodhiappws_get_course_contents_by_courseid&courseid=" + mCourseID + "&moodlewsrestformat=json";

            //  Call our web service about the particular course and get the json array of lessons in that course.
            BEWebServicesResult result = BEWebServices.performAdminWebServicesGetRequest(mCurrentActivity, fetchDetailOfACourseUrl, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
            // Connectivity is checked after the request, and a missing connection takes precedence
            // over whatever result the request returned.
            if (!BEUtils.isInternetConnectionAvailable(mCurrentActivity))
                mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_NoConnection;
            else if (result.mBEWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_None)
            {
                // Comma-terminated list of every topic id in the response, such as "12,15,"; it
                // drives the deletion of stale topics further down.
                String topic_ids_not_to_be_deleted = "";

                // Where data should be stored. Stored using a singleton design pattern
                ContentDBSQLiteOpenHelper contentDBHelper = CommonInfo.getInstance().getContentDBHelper();

                // nextValue yields whichever JSON type the response starts with; only an array is
                // processed, and any other value sets the unknown error code and leaves the id
                // list empty, so nothing gets deleted.
                Object json = new JSONTokener(result.mResponseString).nextValue();

                Log.d("topicdetail", result.mResponseString);
                if (json instanceof JSONArray)
                {

                    JSONArray lessonArray = (JSONArray) json;

                    for (int l = 0; l < lessonArray.length(); l++)
                    {

                        JSONObject topic_jsonObject = lessonArray.getJSONObject(l);
                        int topic_index = topic_jsonObject.getInt("indexid");
                        int topic_id = topic_jsonObject.getInt("id");
                        String topic_datetime = topic_jsonObject.getString("datetime");
                        // Strips every "amp;" substring, so an escaped "&amp;" in the text becomes
                        // "&".
                        topic_datetime = topic_datetime.replaceAll("amp;", "");
                        TopicDetail topicDetail = new TopicDetail();
                        topicDetail.mIndexID = topic_index;
                        topicDetail.mID = topic_id;
                        topicDetail.mName = String.valueOf(topic_jsonObject.getString("name"));
                        topicDetail.mContainingCourseID = mCourseID;
                        topicDetail.mDateTime = topic_datetime;
                        // mIsNew ends up true only for a topic that is newly inserted or whose
                        // stored data has changed.
                        topicDetail.mIsNew = false;

                        // The id is recorded before the existence check, so unchanged topics that
                        // skip the module loop below are still kept by the deletion pass.
                        topic_ids_not_to_be_deleted = topic_ids_not_to_be_deleted + topicDetail.mID + ",";


                        if (!contentDBHelper.doesTopicExists(topic_id))
                        {
                            topicDetail.mIsNew = true;
                            contentDBHelper.addTopicDetails(topicDetail);
                        } else
                        {

                            // An unchanged existing topic keeps its stored lectures
                            if (!contentDBHelper.hasTopicDataChanged(topicDetail))
                                continue;

                            topicDetail.mIsNew = true;
                            // The internal file, lecture rows and topic row are replaced only if
                            // deleting the downloaded files succeeds; otherwise the old topic row
                            // stays, yet the modules below are still parsed and written.
                            boolean delet_result = BEUtils.deleteDownloadedTopicWithAllLectures(mCurrentActivity, mCourseID, topic_id);
                            if (delet_result)
                            {
                                BEUtils.deleteInternalFile(mCourseID, topic_id, mCurrentActivity);
                                ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(topic_id);
                                contentDBHelper.deleteLectureDetails(lectureDetails);
                                contentDBHelper.updateTopicDetails(topicDetail);
                            }

                        }
                        // Reached for new topics and for changed ones; each module becomes one
                        // lecture of this topic.
                        JSONArray innerArray = topic_jsonObject.getJSONArray("modules");
                        for (int j = 0; j < innerArray.length(); j++)
                        {
                            JSONObject innerJsonObject = innerArray.getJSONObject(j);

                            if (innerJsonObject != null)
                            {
                                String visible = innerJsonObject.getString("visible");
                                // Modules whose "visible" value is anything other than "1" are not
                                // stored at all.
                                if (visible.equals("1"))
                                {
                                    int lecture_id = innerJsonObject.getInt("id");
                                    String lecture_name = innerJsonObject.getString("name");
                                    lecture_name = lecture_name.replaceAll("amp;", "");
                                    int content_type = innerJsonObject.getInt("contenttype");
                                    // Two URLs are kept per lecture: "fileurl_log" as the lecture
                                    // URL and "url" as its web URL.
                                    String lecture_url = innerJsonObject.getString("fileurl_log");
                                    int index_id = innerJsonObject.getInt("subindexid");

                                    String web_url = innerJsonObject.getString("url");
                                    Log.d("web_urlllll", web_url);


                                    LectureDetail ld = new LectureDetail();
                                    ld.mID = lecture_id;
                                    ld.mContainingTopicId = topic_id;
                                    ld.mTitle = lecture_name;
                                    ld.mType = LectureType.eLectureType_Other;
                                    // Starts as Other with no files; the files loop below may
                                    // assign the type from the file extensions.
                                    ld.mSupportedFiles = new ArrayList<SupportedFile>();
                                    ld.mLectureUrl = lecture_url;
                                    ld.mIndex = index_id;
                                    ld.webUrl = web_url;

                                    if (innerJsonObject.has("contents"))
                                    {
                                        JSONArray subArray = innerJsonObject.getJSONArray("contents");

                                        for (int k = 0; k < subArray.length(); k++)
                                        {
                                            SupportedFile supportedFile = new SupportedFile();
                                            JSONObject subObject = subArray.getJSONObject(k);

                                            // Supported file ids are the lecture id and a 1-based
                                            // file position, so the first file of lecture 42 gets
                                            // "42_1".
                                            supportedFile.mID = String.valueOf(ld.mID) + "_" + String.valueOf(k + 1);
                                            supportedFile.mLectureID = ld.mID;

                                            String filename = subObject.getString("filename");
                                            String lessonFolder = "Module_" + mCourseID + "/Lesson_" + topic_id;
                                            // A file whose name would resolve outside the lesson
                                            // folder is skipped, and so takes no part in choosing
                                            // the lecture type.
                                            if (!isInsideFolder(lessonFolder, filename))
                                                continue;
                                            supportedFile.mFileName = filename;

                                            String ext = getExtension(filename);

                                            int lecture_length = subObject.getInt("filesize");
                                            supportedFile.mFileSize = lecture_length;

                                            String fileURL = subObject.getString("fileurl");
                                            supportedFile.mURL = fileURL;

                                            String filePath = lessonFolder + "/" + filename;
                                            supportedFile.mPath = filePath;

                                            // Only the first file whose extension is in one of the
                                            // supported lists sets the type; later files cannot
                                            // change it, and an unmatched or null extension leaves
                                            // it Other.
                                            if (ld.mType == LectureType.eLectureType_Other)
                                            {
                                                if (BEUtils.getSupportedVideoTypesArrayList().contains(ext))
                                                {
                                                    ld.mType = LectureType.eLectureType_Video;
                                                } else if (BEUtils.getSupportedEBookTypesArrayList().contains(ext))
                                                {
                                                    ld.mType = LectureType.eLectureType_EBook;

                                                } else if (BEUtils.getSupportedWebURLTypesArrayList().contains(ext))
                                                {
                                                    ld.mType = LectureType.eLectureType_WebURL;

                                                }
                                            }

                                            ld.mSupportedFiles.add(supportedFile);
                                        }

                                        // Lectures with a "contents" array are inserted when new
                                        // and overwritten when present, even if every file in it
                                        // was skipped.
                                        if (!contentDBHelper.doesLectureExist(lecture_id))
                                        {
                                            contentDBHelper.setLectureDetails(ld);

                                        } else
                                        {
                                            contentDBHelper.updateLectureDetails(ld);

                                        }

                                    } else if (content_type == 1)
                                    {
                                        // A module without contents is stored only when its
                                        // content type is 1, as a quiz, and only if that lecture
                                        // is not yet in the database; other content types without
                                        // contents are ignored.
                                        ld.mType = LectureType.eLectureType_Quiz;
                                        if (!contentDBHelper.doesLectureExist(lecture_id))
                                        {
                                            contentDBHelper.setLectureDetails(ld);

                                        }

                                    }

                                }


                            }
                        }

                    }
                }
                else
                    mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;


                // Deletion runs only if the response held at least one topic, so an empty array
                // never wipes the course's stored topics.
                if (!topic_ids_not_to_be_deleted.isEmpty())
                {
                    // Drops the trailing comma, turning "12,15," into "12,15", which then splits
                    // into "12" and "15".
                    String finalString = topic_ids_not_to_be_deleted.substring(0, topic_ids_not_to_be_deleted.lastIndexOf(","));

                    if (finalString != null && !finalString.isEmpty())
                    {
                        // Re-read after the inserts above, so it holds all stored topics of this
                        // course, both new and old.
                        ArrayList<TopicDetail> topicDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(mCourseID);

                        List<String> items = Arrays.asList(finalString.split("\\s*,\\s*"));

                        ArrayList<TopicDetail> topicDetailsToBeDeleted = new ArrayList<TopicDetail>();

                        for (int i = 0; i < topicDetails.size(); i++)
                        {
                            boolean isNotToBeDeleted = false;
                            for (int j = 0; j < items.size(); j++)
                            {
                                // A stored topic is kept if its id equals any id from the
                                // response; the inner loop keeps scanning after a match, and a
                                // match only sets the flag.
                                if (topicDetails.get(i).mID == Integer.parseInt(items.get(j))) {

                                    isNotToBeDeleted = true;
                                }

                            }
                            if (!isNotToBeDeleted) {
                                topicDetailsToBeDeleted.add(topicDetails.get(i));


                                // Downloaded and internal files are deleted here for each stale
                                // topic, while their topic rows are removed together in one call
                                // after the loop.
                                BEUtils.deleteDownloadedTopicWithAllLectures(mCurrentActivity, mCourseID, topicDetails.get(i).mID);
                                BEUtils.deleteInternalFile(mCourseID, topicDetails.get(i).mID, mCurrentActivity);


                                ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(topicDetails.get(i).mID);

                                // Lecture rows go before the topic rows are deleted, because they
                                // are looked up by topic id.
                                contentDBHelper.deleteLectureDetails(lectureDetails);


                            }

                        }


                        contentDBHelper.deleteTopicsDetails(topicDetailsToBeDeleted);

                    }
                }


            } else
            {
                // The service's own error code is kept so onPostExecute can show the matching
                // message.
                mWebServicesErrorCode = result.mBEWebServicesErrorCode;
                return "";
            }
        } catch (Exception e)
        {
            // No stack trace or message is kept, only the generic unknown code.
            mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;
        }


        return null;


    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        // Shows the progress value passed in, out of mTotalNoOfCourses, as in "3/10".
        mDialog.setMessage("Please wait while fetching latest course details......" + progress[0] + "/" + mTotalNoOfCourses);
    }

    @Override

    public void onPostExecute(String results)
    {
        // Remove the progress dialog from the screen
        mDialog.dismiss();
        // Both calls are made on the same dialog, the same pattern used by the other tasks.
        mDialog.cancel();
        mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only timeout, no connection and unknown errors show a toast; success and any other code
        // show nothing.
        if (mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_ConnectionTimedOut)
            Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_connection_timed_out), Toast.LENGTH_LONG).show();
        else if (mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_NoConnection)
            Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_no_internet_connection), Toast.LENGTH_LONG).show();
        else if (mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown)
            Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_unknown_error), Toast.LENGTH_LONG).show();


        // The next screen is launched whether or not the sync succeeded, carrying the course id so
        // it can read this course's topics.
        mIntentToBeLaunchedAfterThisAsyncTaskIsFinished.putExtra("courseID", mCourseID);
        // Launch the next required activity after this task is done
        mCurrentActivity.startActivity(mIntentToBeLaunchedAfterThisAsyncTaskIsFinished);

    }

}

package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.obbedor.R;
import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.database.CourseDetail;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.TopicDetail;
import com.obbedor.networksCalls.ModuleParams;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.services.BEUtils;
import com.obbedor.services.BEWebServices;
import com.obbedor.services.BEWebServicesErrorCode;
import com.obbedor.services.BEWebServicesResult;
import com.obbedor.services.GenericProgressDialog;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BEAsyncWebServiceTask_GetListOfAllCourses extends AsyncTask<String, String, String>
{
    // Intent which will be launched after this task is done
    private Intent mIntentToBeLaunchedAfterThisTaskIsFinished;

    // Dialog to block the UI while this task is in progress
    private GenericProgressDialog mDialog;

    // Current activity where this intent is launched
    private Activity mCurrentActivity;

    // Create a web service task
    public BEAsyncWebServiceTask_GetListOfAllCourses(Activity inActivity, String inAdminToken, Intent inIntent, ContentDBSQLiteOpenHelper inContentDBSQLiteOpenHelper)
    {
        mIntentToBeLaunchedAfterThisTaskIsFinished = inIntent;
        mCurrentActivity = inActivity;
    }

    @Override
    protected void onPreExecute()
    {
        // Make the screen active
        mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Display a progress dialog while the course list is fetched
        mDialog = GenericProgressDialog.createProgressDialog(mCurrentActivity, mCurrentActivity.getApplicationContext().getResources().getString(R.string.course_list_fetching));
        mDialog.show();
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            // Get the instance of database, for saving the data.
            ContentDBSQLiteOpenHelper contentDBHelper = CommonInfo.getInstance().getContentDBHelper();
            ArrayList<CourseDetail> coursesDetailList = contentDBHelper.getAllCoursesDetail();

            // Get the url for fetching the json response for all courses corresponding to the Bodhi user.
            String fetchAllCoursesWithDetailUrl = "&wsfunction=bodhiappws_get_all_courses&moodlewsrestformat=json";

            //  Call our web service and get all the courses corresponding to the Bodhi user.
            BEWebServicesResult result = BEWebServices.performAdminWebServicesGetRequest(mCurrentActivity, fetchAllCoursesWithDetailUrl, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
            if (result.mBEWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_None)
            {
                //  Parse the response as a json array of courses
                JSONArray moduleArray = new JSONArray(result.mResponseString);
                String course_ids_not_to_be_deleted = "";

                Log.d("allcourse", result.mResponseString);

                // The first entry of the response is skipped
                for (int m = 1; m < moduleArray.length(); m++)
                {
                    publishProgress("" + m);

                    //  Get the object of each module.
                    JSONObject jsonObject = moduleArray.getJSONObject(m);
                    CourseDetail details = new CourseDetail();

                    // Get the id of the course
                    details.mID = jsonObject.getInt("id");

                    //  Get the name/title for the course, from the json that was fetched from the server(online)
                    details.mName = String.valueOf(jsonObject.getString("fullname"));

                    //  Get the URL of the course image.
                    details.mCourseImgURl = jsonObject.getString("courseimage");

                    // Get the description of the course to be shown
                    details.mDescription = String.valueOf(jsonObject.getString("summary"));

                    int status = jsonObject.getInt("status");
                    details.mIsCurrentUserEnrolled = false;
                    if (status == 1)
                        details.mIsCurrentUserEnrolled = true;

                    boolean isNewModule = true;
                    for (int i = 0; i < coursesDetailList.size(); i++)
                    {
                        if (coursesDetailList.get(i).mID == details.mID)
                        {
                            if (contentDBHelper.hasCourseDetailChanged(details))
                            {
                                contentDBHelper.updateCourseDetail(details);

                            }
                            isNewModule = false;
                            coursesDetailList.remove(i);
                            break;
                        }
                    }

                    if (isNewModule)
                    {
                        contentDBHelper.addCourseDetail(details);

                    }

                    course_ids_not_to_be_deleted = course_ids_not_to_be_deleted + details.mID + ",";

                }
                if (!course_ids_not_to_be_deleted.isEmpty())
                {
                    String finalString = course_ids_not_to_be_deleted.substring(0, course_ids_not_to_be_deleted.lastIndexOf(","));

                    if (finalString != null && !finalString.isEmpty())
                    {
                        ArrayList<CourseDetail> courseDetails = CommonInfo.getInstance().getContentDBHelper().getAllCoursesDetail();

                        List<String> items = Arrays.asList(finalString.split("\\s*,\\s*"));

                        ArrayList<CourseDetail> courseDetailsToBeDeleted = new ArrayList<CourseDetail>();

                        for (int i = 0; i < courseDetails.size(); i++)
                        {
                            boolean isNotToBeDeleted = false;
                            for (int j = 0; j < items.size(); j++)
                            {
                                if (courseDetails.get(i).mID == Integer.parseInt(items.get(j)))
                                {

                                    isNotToBeDeleted = true;
                                }

                            }
                            if (!isNotToBeDeleted)
                            {
                                courseDetailsToBeDeleted.add(courseDetails.get(i));

                                ArrayList<TopicDetail> topicDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(courseDetails.get(i).mID);

                                for (int p = 0; p < topicDetails.size(); p++)
                                {

                                    BEUtils.deleteDownloadedTopicWithAllLectures(mCurrentActivity, courseDetails.get(i).mID, topicDetails.get(p).mID);
                                    BEUtils.deleteInternalFile(courseDetails.get(i).mID, topicDetails.get(p).mID, mCurrentActivity);


                                    ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(topicDetails.get(p).mID);

                                    contentDBHelper.deleteLectureDetails(lectureDetails);

                                }

                                contentDBHelper.deleteTopicsDetails(topicDetails);


                            }

                        }


                        contentDBHelper.deleteCoursesDetail(courseDetailsToBeDeleted);

                    }
                }

                // Send the synced courses to the reporting server
                RetrofitCalls.retrofit.create(ModuleParams.class).courseDetail(contentDBHelper.composeCourseSQL()).execute();


            } else
            {
                return "";
            }
        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        return (null);

    }

    @Override

    public void onPostExecute(String results)
    {
        // Remove the progress dialog from the screen
        mDialog.dismiss();
        mDialog.cancel();
        mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Launch the next required activity after this task is done
        mCurrentActivity.startActivity(mIntentToBeLaunchedAfterThisTaskIsFinished);

    }
}

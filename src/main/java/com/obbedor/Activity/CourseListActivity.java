/*
 * Lists every stored course for the signed-in user and turns a click on a course into one of its
 * jobs. onCreate fills a CourseAdapter from the content database, taking each course's enrolment
 * flag from user.db when the user signed in locally. The adapter then calls
 * processOnClickCourseList with the course ID, which shows a dialog of jobs. Each job starts
 * another screen with the ID as "courseID", runs a web-service task for the course, or lists the
 * course's enrolled users in a second dialog.
 */
package com.obbedor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obbedor.Adapter.CourseAdapter;
import com.obbedor.Adapter.CourseAdapter_ResponseInterface;
import com.obbedor.Adapter.EnrolledUserViewListAdapter;
import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BELoginType;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_DownloadCourseQuiz;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_DownloadUserDetails;
import com.obbedor.utility.CommonInfo;

/**
 * The stored courses, enrolled or locked. A click on an enrolled course offers its jobs.
 */
public class CourseListActivity extends BaseActivity implements CourseAdapter_ResponseInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        changeLeftButtonState(LeftButtonState.eLeftButtonState_UserIconOnly);
        setActionBarTitleText(getString(R.string.course_list_title));

        // The activity is passed twice: once as the context and once as the
        // CourseAdapter_ResponseInterface that receives row clicks.
        CourseAdapter courseAdapter = new CourseAdapter(this, R.layout.course_row_layout2, this);
        // userDetails is dereferenced inside the loop, so with any stored course the current user
        // must already be set, as LoginActivity does before starting this screen.
        UserDetails userDetails = CommonInfo.getInstance().getCurrentUserDetails();
        for (CourseDetail courseDetail : CommonInfo.getInstance().getContentDBHelper().getAllCoursesDetail()) {
            // A local user's enrolment comes from user.db; an admin's from the server's course list.
            if (userDetails.mLoginType == BELoginType.eBELoginType_User) {
                courseDetail.mIsCurrentUserEnrolled = CommonInfo.getInstance().getUserDBHelper().isUserEnrolledForCourse(courseDetail.mID, userDetails.mID);
            }
            courseAdapter.add(courseDetail);
        }
        ((ListView) findViewById(R.id.course_list_view)).setAdapter(courseAdapter);
    }

    /**
     * CourseAdapter reports its clicks through processOnClickCourseList only.
     */
    @Override
    public void processOnClick(int inTransNo) {
    }

    @Override
    public void processOnClickCourseList(final int courseid) {
        // The name is looked up once and captured for the dialog title and for the tasks of jobs 1
        // and 3.
        final String courseName = CommonInfo.getInstance().getContentDBHelper().getCourseDetail(courseid).mName;
        new AlertDialog.Builder(this)
                .setTitle(courseName)
                .setItems(R.array.course_jobs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position tapped in R.array.course_jobs; positions 0 to 3
                        // each have their own case, and every later position lists the enrolled
                        // users.
                        switch (which) {
                            case 0:
                                startActivity(new Intent(CourseListActivity.this, CourseStartActivity.class).putExtra("courseID", courseid));
                                break;
                            case 1:
                                new BEAsyncWebServiceTask_DownloadCourseQuiz(CourseListActivity.this, courseName, courseid).execute();
                                break;
                            case 2:
                                startActivity(new Intent(CourseListActivity.this, ViewCourseContentActivity.class).putExtra("courseID", courseid));
                                break;
                            case 3:
                                new BEAsyncWebServiceTask_DownloadUserDetails(CourseListActivity.this, getSharedPreferences("user_details", 0), courseName, courseid).execute();
                                break;
                            default:
                                showEnrolledUsers(courseid);
                                break;
                        }
                    }
                })
                .show();
    }

    private void showEnrolledUsers(int inCourseID) {
        EnrolledUserViewListAdapter enrolledUserAdapter = new EnrolledUserViewListAdapter(this, R.layout.enrolled_users_list_item, this, inCourseID);
        for (UserDetails userDetails : CommonInfo.getInstance().getUserDBHelper().getUserDetailsWhichAreEnrolledInCourse(inCourseID)) {
            enrolledUserAdapter.add(userDetails);
        }
        new AlertDialog.Builder(this).setAdapter(enrolledUserAdapter, null).show();
    }
}

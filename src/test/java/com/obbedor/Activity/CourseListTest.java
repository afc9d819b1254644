/*
 * Checks the course list that a signed-in admin or local user reaches, using the AppTest helpers
 * to sign in, edit the server's course data and read the local content database. The first test
 * changes the data between two sign-ins, so the second sync must rename, drop and add courses and
 * report them. The other tests click rows and check whether the row's course is enrolled, which
 * decides between a snackbar and a job dialog. Rows are read as CourseDetail items from the list
 * adapter, whose order is not by id: course 4 can come before course 2.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the course list, synced from the server. */
public class CourseListTest extends AppTest {

    private static ListView courses(CourseListActivity inCourseList) {
        return (ListView) inCourseList.findViewById(R.id.course_list_view);
    }

    /**
     * Reads the adapter's item rather than the row view, so it needs no layout pass and gives the
     * whole CourseDetail with its name, id and enrolled flag.
     */
    private static CourseDetail listed(CourseListActivity inCourseList, int inPosition) {
        return (CourseDetail) courses(inCourseList).getAdapter().getItem(inPosition);
    }

    @Test
    public void theSyncAddsUpdatesAndRemovesCoursesAndReportsThem() throws Exception {
        // The first sign-in only reaches the list once before the server's data is changed.
        waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);
        editData(data -> {
            try {
                // Course 2 keeps its id but gets a new name, so the sync must update it in place
                // rather than add it.
                course(data, 2).put("fullname", "Maternal health, second edition");
                JSONArray kept = new JSONArray();
                // The new list keeps entries 1 and 2, drops course 3 and adds a copy of it with id
                // 4, named Hygiene, with status 1, which the list then shows as enrolled; the copy
                // through toString is a separate object, so course 3's own entry is not changed by
                // the puts.
                kept.put(course(data, 1)).put(course(data, 2)).put(new JSONObject(course(data, 3).toString())
                        .put("id", 4).put("fullname", "Hygiene").put("status", 1));
                data.put("courses", kept);
            } catch (Exception e) {
                // The JSON calls throw checked exceptions, which are rethrown unchecked so a bad
                // edit fails the test.
                throw new RuntimeException(e);
            }
        });

        // Signing in again syncs against the edited data, and this second screen is the one
        // checked.
        CourseListActivity courseList = waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);

        // The adapter and the stored table both hold exactly two courses, so dropped entries are
        // gone from the screen and the database alike.
        assertEquals(2, courses(courseList).getAdapter().getCount());
        assertEquals("Hygiene", listed(courseList, 0).mName);
        assertTrue(listed(courseList, 0).mIsCurrentUserEnrolled);
        assertEquals("Maternal health, second edition", listed(courseList, 1).mName);
        ArrayList<CourseDetail> stored = content().getAllCoursesDetail();
        assertEquals(2, stored.size());
        // The report is checked through waitForReport rather than at once, so it may arrive after
        // the screen is up.
        waitForReport("the synced courses", () -> wasReported("coursedetails", "courseid", "4", "name", "Hygiene"));
    }

    @Test
    public void aLockedCourseShowsTheNotEnrolledSnackbar() throws Exception {
        CourseListActivity courseList = waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);
        // The admin is not enrolled in the course at row 0, which is the precondition for the
        // snackbar.
        assertFalse(listed(courseList, 0).mIsCurrentUserEnrolled);

        row(courses(courseList), 0).performClick();

        // The snackbar view is not there straight after the click, so the test waits for it before
        // reading its text.
        waitFor("the snackbar", () -> courseList.findViewById(R.id.snackbar_text) != null);
        TextView snackbar = (TextView) courseList.findViewById(R.id.snackbar_text);
        assertEquals(courseList.getString(R.string.course_not_enrolled), snackbar.getText().toString());
        // No job dialog opens; the latest dialog is the dismissed sign-in progress.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anEnrolledCourseOpensItsJobs() throws Exception {
        CourseListActivity courseList = waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);

        // Row 1 is a course the admin is enrolled in; the dialog is read straight after the click,
        // with no wait.
        row(courses(courseList), 1).performClick();

        AlertDialog jobs = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(jobs.isShowing());
        assertEquals(5, jobs.getListView().getAdapter().getCount());
        assertEquals("Start course", jobs.getListView().getAdapter().getItem(0));
    }

    @Test
    public void aLocalUserSeesOnlyTheCoursesUserDbEnrolsThemIn() throws Exception {
        waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);
        // Stores local user 101 in the user database while the admin is signed in, then enrols
        // that user in course 3 only; the next sign-in uses these credentials.
        CommonInfo.getInstance().getUserDBHelper().setUserDetails(101, "asha", "Asha@123", 1, "Asha Devi", "");
        CommonInfo.getInstance().getUserDBHelper().setEnrolledCourses(101, 3);

        CourseListActivity courseList = waitForStart(signIn("asha", "Asha@123"), CourseListActivity.class);

        // Course 3 is locked for the admin but enrolled for this user; course 2 the other way.
        assertEquals(3, listed(courseList, 0).mID);
        assertTrue(listed(courseList, 0).mIsCurrentUserEnrolled);
        assertFalse(listed(courseList, 1).mIsCurrentUserEnrolled);
    }
}

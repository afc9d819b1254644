/*
 * Exercises installing a course's users from the stub server and viewing their progress. The tests
 * sign the admin in, open the course list row that holds course 2, and choose a job in its dialog
 * by index: 1 opens the lessons screen, 3 installs the users and 4 lists the enrolled users.
 * Results are checked directly through the user database helper in CommonInfo, and reports to the
 * stub are polled. editData rewrites the stub's data, which it rereads on its next answer, so a
 * test can change the server's user list between two installations.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.UserDBSQLiteOpenHelper;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BELoginType;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10, installing a course's users, and job 11, the users' progress. */
public class UsersTest extends AppTest {

    /**
     * Looked up on each call, so it follows the CommonInfo that setUpApp initialises before every
     * test.
     */
    private static UserDBSQLiteOpenHelper users() {
        return CommonInfo.getInstance().getUserDBHelper();
    }

    @Test
    public void installedUsersSignInLocallyWithTheirMadePassword() throws Exception {
        // installUsers picks job 3 and waits for a toast starting "Successfully installed"; the
        // stub enrols three users in course 2.
        installUsers(adminCourseList(), MATERNAL_HEALTH_ROW);

        ArrayList<UserDetails> enrolled = users().getUserDetailsWhichAreEnrolledInCourse(2);
        assertEquals(3, enrolled.size());
        assertEquals("Asha Devi", enrolled.get(0).mName);
        // The check passes only when both the name and that user's own password match, as the next
        // lines show with another user's password.
        assertTrue(users().checkUserExistence("meena", "Meena@123"));
        // Only a salted hash of the password is stored.
        android.database.Cursor stored = users().getReadableDatabase().rawQuery("SELECT password FROM Authentication WHERE username=?", new String[]{"meena"});
        stored.moveToFirst();
        // The stored column must not contain the plain password anywhere.
        assertFalse(stored.getString(0).contains("Meena@123"));
        stored.close();
        assertFalse(users().checkUserExistence("meena", "Asha@123"));

        // The installed user signs in from the local database, so started can be read without
        // waiting.
        LoginActivity login = signIn("asha", "Asha@123");
        Intent next = started(login);
        assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BELoginType.eBELoginType_User, CommonInfo.getInstance().getCurrentUserDetails().mLoginType);
        assertEquals(101, CommonInfo.getInstance().getCurrentUserDetails().mID);

        // The lessons screen sends the enrolments when it opens.
        maternalHealthLessons();
        // The report for user 103's enrolment in course 2 is polled because it is sent in the
        // background.
        waitForReport("the enrolments", () -> wasReported("userenrolled", "userid", "103", "courseid", "2"));
    }

    @Test
    public void anInstalledAdminSignsInLocallyAsAnAdmin() throws Exception {
        // Adds a server user with id 1 and the admin's name and enrols it in course 2;
        // JSONException is checked, and a Consumer cannot throw it, so it is wrapped.
        editData(data -> {
            try {
                data.getJSONArray("users").put(new org.json.JSONObject().put("id", 1).put("username", "admin").put("firstname", "Site").put("lastname", "Admin"));
                course(data, 2).getJSONArray("users").put(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        installUsers(adminCourseList(), MATERNAL_HEALTH_ROW);

        // After installation the admin keeps the Admin login type but takes the installed id, 1.
        waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);
        assertEquals(1, CommonInfo.getInstance().getCurrentUserDetails().mID);
        assertEquals(BELoginType.eBELoginType_Admin, CommonInfo.getInstance().getCurrentUserDetails().mLoginType);
    }

    @Test
    public void aUserTheServerNoLongerListsLosesTheEnrolment() throws Exception {
        // The same course list serves both installations.
        CourseListActivity courseList = adminCourseList();
        installUsers(courseList, MATERNAL_HEALTH_ROW);
        editData(data -> {
            try {
                // Course 2 now lists only 101 and 102, so 103 drops out on the second
                // installation.
                course(data, 2).put("users", new JSONArray().put(101).put(102));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Without this reset the first installation's success toast would still be the latest, and
        // the second installUsers would return at once.
        ShadowToast.reset();
        installUsers(courseList, MATERNAL_HEALTH_ROW);

        assertEquals(2, users().getUserDetailsWhichAreEnrolledInCourse(2).size());
        // Only the enrolment goes; the user record itself remains.
        assertFalse(users().isUserEnrolledForCourse(2, 103));
        // The user stays and keeps other enrolments.
        assertTrue(users().isUserExists("ravi"));
    }

    @Test
    public void aFailedInstallationSaysSo() throws Exception {
        CourseListActivity courseList = adminCourseList();
        // Going offline after the course list has loaded lets the list come from the server while
        // the installation fails.
        goOffline();

        // Job 3 is opened directly because installUsers would wait for a success toast that never
        // comes.
        openJob(courseList, MATERNAL_HEALTH_ROW, 3);

        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Users list installation failed due to network problem!", ShadowToast.getTextOfLatestToast());
        // A failed installation leaves no enrolments behind.
        assertTrue(users().getUserDetailsWhichAreEnrolledInCourse(2).isEmpty());
    }

    @Test
    public void theUsersProgressShowsEachUsersStateTopicsLecturesAndScores() throws Exception {
        // Downloads every topic of course 2 so its lectures exist locally; the admin then signs in
        // again for the course list.
        downloadAll(maternalHealthLessons());
        CourseListActivity courseList = adminCourseList();
        installUsers(courseList, MATERNAL_HEALTH_ROW);
        // Asha read everything downloaded and scored 30 in the pre-quiz; Meena read the talks.
        for (int lecture : new int[] {211, 212, 213, 214, 221, 222, 231}) {
            users().setReadLecture(lecture, 101);
        }
        // The score for lecture 214 appears below as "Score 30" on the fourth line of the first
        // topic.
        users().saveScore(101, 214, 30);
        users().setReadLecture(221, 102);
        users().setReadLecture(222, 102);

        // Job 4 opens a dialog listing the enrolled users.
        openJob(courseList, MATERNAL_HEALTH_ROW, 4);

        ListView enrolled = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String[] states = new String[3];
        for (int i = 0; i < 3; i++) {
            states[i] = ((TextView) row(enrolled, i).findViewById(R.id.enrolled_user_list_item_start_status_text_box)).getText().toString();
        }
        // A user who read every marked lecture shows Completed, two lectures give In Progress,
        // none gives Not Started.
        assertEquals("Completed", states[0]);
        assertEquals("In Progress", states[1]);
        assertEquals("Not Started", states[2]);

        // The row click starts the progress screen from the course list, so that is where
        // waitForStart looks.
        row(enrolled, 0).performClick();
        ViewUserProgressInCourseActivity progress = waitForStart(courseList, ViewUserProgressInCourseActivity.class);
        assertEquals("Asha Devi", ((TextView) progress.findViewById(R.id.action_bar_title_text_view)).getText().toString());
        // The progress screen's content view is the list itself, so it is the first child of the
        // content frame.
        ListView topics = (ListView) ((android.view.ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, topics.getAdapter().getCount());
        ImageView readIcon = (ImageView) row(topics, 0).findViewById(R.id.user_progress_in_course_list_item_icon);
        // getCreatedFromResId tells which drawable the icon was built from; check_green marks this
        // topic as read.
        assertEquals(R.drawable.check_green, shadowOf(readIcon.getDrawable()).getCreatedFromResId());

        row(topics, 0).performClick();
        AlertDialog lectures = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's items give one line per lecture of the topic.
        CharSequence[] lines = shadowOf(lectures).getItems();
        assertEquals("Welcome video: Read", lines[0].toString());
        assertEquals("Pre-quiz: Read, Score 30", lines[3].toString());
    }

    @Test
    public void aTopicShowsWhichLecturesTheUserHasNotRead() throws Exception {
        // Only opens the lessons screen, so the content is known but nothing is downloaded.
        maternalHealthLessons();
        CourseListActivity courseList = adminCourseList();
        installUsers(courseList, MATERNAL_HEALTH_ROW);
        users().setReadLecture(212, 102);

        // Built directly with courseID 2 and userID 102, not through the users dialog.
        ViewUserProgressInCourseActivity progress = org.robolectric.Robolectric.buildActivity(ViewUserProgressInCourseActivity.class,
                new Intent(app(), ViewUserProgressInCourseActivity.class).putExtra("courseID", 2).putExtra("userID", 102)).setup().get();
        ListView topics = (ListView) ((android.view.ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        ImageView icon = (ImageView) row(topics, 0).findViewById(R.id.user_progress_in_course_list_item_icon);
        // User 102 read only lecture 212 of this topic, so the topic shows the cross.
        assertEquals(R.drawable.cross, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row(topics, 0).performClick();
        CharSequence[] lines = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals("Welcome video: Not read", lines[0].toString());
        assertEquals("Care handbook: Read", lines[1].toString());
        // An unread quiz still shows a score, here 0.
        assertEquals("Pre-quiz: Not read, Score 0", lines[3].toString());
    }
}

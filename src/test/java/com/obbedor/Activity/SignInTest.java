/*
 * Drives the sign-in screen through AppTest's helpers and checks each outcome. An admin checked by
 * the stub server reaches the course list. A user found in the local user database reaches it too
 * and is then reported to the server. A wrong password or a disconnected device ends on an error
 * toast with nothing started. The action bar's right button returns to sign-in. Results are read
 * from CommonInfo's current user, the latest toast and the intents each activity recorded.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BELoginType;
import com.obbedor.utility.CommonInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1, signing in, and job 12, signing out. */
public class SignInTest extends AppTest {

    @Test
    public void adminSignsInThroughTheServerAndSeesTheSyncedCourses() throws Exception {
        // signIn only fills the fields and clicks, so waitForStart idles the main looper until the
        // login records a CourseListActivity intent, then builds the screen from it.
        LoginActivity login = signIn(ADMIN_NAME, ADMIN_PASSWORD);
        CourseListActivity courseList = waitForStart(login, CourseListActivity.class);

        UserDetails admin = CommonInfo.getInstance().getCurrentUserDetails();
        assertTrue(admin.isAdminUser());
        assertEquals(ADMIN_NAME, admin.mName);
        assertEquals(app().getString(R.string.login_success_message), ShadowToast.getTextOfLatestToast());
        // The server's first entry is skipped; the other two courses are listed.
        assertEquals(2, ((ListView) courseList.findViewById(R.id.course_list_view)).getAdapter().getCount());
    }

    @Test
    public void localUserSignsInFromUserDbAndIsReported() throws Exception {
        // Seeds user 101 straight into the user database, so these credentials can be matched
        // without the server.
        CommonInfo.getInstance().getUserDBHelper().setUserDetails(101, "asha", "Asha@123", 1, "Asha Devi", "Pune,IN");

        LoginActivity login = signIn("asha", "Asha@123");

        // Read at once with no wait, so the local sign-in has already started the course list
        // during the click.
        Intent next = started(login);
        assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
        UserDetails user = CommonInfo.getInstance().getCurrentUserDetails();
        assertEquals(BELoginType.eBELoginType_User, user.mLoginType);
        assertEquals(101, user.mID);
        assertEquals("Asha Devi", user.mName);
        // The report reaches the stub's userdetails endpoint later; each poll re-reads everything
        // the endpoint holds and matches an item only if all three pairs agree.
        waitForReport("the user's details", () -> wasReported("userdetails", "userid", "101", "username", "asha", "location", "Pune,IN"));
    }

    @Test
    public void wrongPasswordShowsTheAdminLoginError() throws Exception {
        LoginActivity login = signIn(ADMIN_NAME, "wrong");

        // Waiting for any toast before comparing keeps a still-null toast from failing the
        // comparison.
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.login_error_message_admin), ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }

    @Test
    public void withoutAConnectionTheSignInSaysSo() throws Exception {
        // The stub keeps running; only the device's networks report themselves disconnected.
        goOffline();

        LoginActivity login = signIn(ADMIN_NAME, ADMIN_PASSWORD);

        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.network_error_message_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }

    @Test
    public void theRightActionBarButtonSignsOut() throws Exception {
        CourseListActivity courseList = waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);

        courseList.findViewById(R.id.action_bar_right_button).performClick();

        Intent next = started(courseList);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The bit test checks that the sign-out intent clears the task, so going back cannot
        // return to the course list.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(courseList.isFinishing());
        // A current-user object remains, but its login type is cleared.
        assertNull(CommonInfo.getInstance().getCurrentUserDetails().mLoginType);
    }
}

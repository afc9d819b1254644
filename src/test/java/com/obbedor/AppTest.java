package com.obbedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.Activity.CourseListActivity;
import com.obbedor.Activity.DownloadLessonsInCourseActivity;
import com.obbedor.Activity.LoginActivity;
import com.obbedor.Activity.ViewCourseContentActivity;
import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.utility.CommonInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: starts the stand-in servers of stubs/ once for the whole run, on a free port
 * of this machine, points the app at them with the obbedor.server setting, and gives every test
 * the stubs' original data and a freshly initialised CommonInfo.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ADMIN_NAME = "admin";
    protected static final String ADMIN_PASSWORD = "Admin@123";

    /** Courses are listed newest id first: course 3, then course 2. */
    protected static final int MATERNAL_HEALTH_ROW = 1;

    protected static final Path DATA = Paths.get(System.getProperty("java.io.tmpdir"),
            "obbedor-stub-data-" + ProcessHandle.current().pid() + ".json");

    @Before
    public void setUpApp() throws Exception {
        startStub();
        Files.copy(Paths.get("stubs/data.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
        CommonInfo.getInstance().Initialize(RuntimeEnvironment.getApplication());
    }

    private static synchronized void startStub() throws Exception {
        if (System.getProperty("obbedor.server") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.copy(Paths.get("stubs/data.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
        final Process stub = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port), "--data", DATA.toString())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // The stub prints one line once it listens; whatever it prints later is drained.
        BufferedReader output = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        output.readLine();
        Thread drain = new Thread(() -> output.lines().forEach(line -> { }));
        drain.setDaemon(true);
        drain.start();
        System.setProperty("obbedor.server", "http://127.0.0.1:" + port);
    }

    /** Rewrites the stubs' data; the stub reads it again on its next answer. */
    protected static void editData(java.util.function.Consumer<JSONObject> inEdit) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        inEdit.accept(data);
        Files.write(DATA, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static JSONObject course(JSONObject inData, int inCourseID) {
        JSONArray courses = inData.optJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            if (courses.optJSONObject(i).optInt("id") == inCourseID) {
                return courses.optJSONObject(i);
            }
        }
        throw new AssertionError("no course " + inCourseID);
    }

    /** What the reporting stand-in holds for an endpoint (an empty POST adds nothing). */
    protected static JSONArray reported(String inEndpoint) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("obbedor.server")
                + "/android_connect/v1/index.php/" + inEndpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("[]".getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONArray(scanner.useDelimiter("\\A").next());
        }
    }

    /** True once the reporting stand-in holds an item of the endpoint with all the given fields. */
    protected static boolean wasReported(String inEndpoint, String... inFieldValuePairs) throws Exception {
        JSONArray items = reported(inEndpoint);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            boolean matches = item != null;
            for (int k = 0; matches && k < inFieldValuePairs.length; k += 2) {
                matches = inFieldValuePairs[k + 1].equals(item.optString(inFieldValuePairs[k], null));
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    protected static void waitFor(String inWhat, BooleanSupplier inCondition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inCondition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + inWhat, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected interface Check {
        boolean holds() throws Exception;
    }

    protected static void waitForReport(String inWhat, Check inCheck) throws Exception {
        waitFor(inWhat, () -> {
            try {
                return inCheck.holds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that inFrom started last, or null. */
    protected static Intent started(Activity inFrom) {
        return shadowOf(inFrom).peekNextStartedActivity();
    }

    /** Waits until inFrom starts an activity of that class, then creates it from that intent. */
    protected static <T extends Activity> T waitForStart(Activity inFrom, Class<T> inClass) throws Exception {
        waitFor(inClass.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(inFrom).peekNextStartedActivity();
            return intent != null && inClass.getName().equals(intent.getComponent().getClassName());
        });
        return Robolectric.buildActivity(inClass, shadowOf(inFrom).getNextStartedActivity()).setup().get();
    }

    /** Opens the launcher screen and signs in with the given name and password. */
    protected static LoginActivity signIn(String inName, String inPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(inName);
        ((EditText) login.findViewById(R.id.login_password)).setText(inPassword);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Signs the admin in through the stand-in and returns the synced course list. */
    protected static CourseListActivity adminCourseList() throws Exception {
        return waitForStart(signIn(ADMIN_NAME, ADMIN_PASSWORD), CourseListActivity.class);
    }

    /** Clicks the course at that position of the list and the job at that index of its dialog. */
    protected static void openJob(CourseListActivity inCourseList, int inCoursePosition, int inJob) throws Exception {
        row((ListView) inCourseList.findViewById(R.id.course_list_view), inCoursePosition).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(inJob);
    }

    /** As the admin, gets course 2's content (job 4) and returns its lessons screen. */
    protected static DownloadLessonsInCourseActivity maternalHealthLessons() throws Exception {
        CourseListActivity courseList = adminCourseList();
        openJob(courseList, MATERNAL_HEALTH_ROW, 1);
        return waitForStart(courseList, DownloadLessonsInCourseActivity.class);
    }

    /** Installs the users of the course at that row of the list (job 10). */
    protected static void installUsers(CourseListActivity inCourseList, int inCoursePosition) throws Exception {
        openJob(inCourseList, inCoursePosition, 3);
        waitFor("the users' installation", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Successfully installed"));
    }

    /** Downloads every topic from the lessons screen (job 5). */
    protected static void downloadAll(DownloadLessonsInCourseActivity inLessons) throws Exception {
        inLessons.findViewById(R.id.download_all_lessons).performClick();
        confirm();
        waitForDownload();
    }

    protected static void waitForDownload() throws Exception {
        waitFor("the download", () -> "Download complete !".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * As the admin, gets course 2's content, downloads all its topics and installs its users; then
     * the user asha signs in locally and opens the course's downloaded content (job 7).
     */
    protected static ViewCourseContentActivity ashaViewsMaternalHealth() throws Exception {
        downloadAll(maternalHealthLessons());
        installUsers(adminCourseList(), MATERNAL_HEALTH_ROW);
        CourseListActivity courseList = waitForStart(signIn("asha", "Asha@123"), CourseListActivity.class);
        openJob(courseList, MATERNAL_HEALTH_ROW, 2);
        return waitForStart(courseList, ViewCourseContentActivity.class);
    }

    /** The row view that a list shows at that position, laid out and clickable. */
    protected static View row(ListView inList, int inPosition) throws Exception {
        waitFor("row " + inPosition, () -> inList.getChildCount() > inPosition - inList.getFirstVisiblePosition());
        return inList.getChildAt(inPosition - inList.getFirstVisiblePosition());
    }

    /** The text view that shows exactly that text in the activity's window. */
    protected static TextView shown(Activity inActivity, String inText) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        waitFor("\"" + inText + "\" to show", () -> {
            found.clear();
            inActivity.getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(view -> !inText.equals(((TextView) view).getText().toString()));
            return !found.isEmpty();
        });
        return (TextView) found.get(0);
    }

    /** Clicks the positive button of the latest dialog. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every network of the device reports itself disconnected. */
    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    protected static ContentDBSQLiteOpenHelper content() {
        return CommonInfo.getInstance().getContentDBHelper();
    }

    /** The topic list of the downloaded-content screen. */
    protected static ListView topics(ViewCourseContentActivity inContent) {
        return (ListView) inContent.findViewById(R.id.topics_view_list);
    }

    protected static File lessonFolder(int inCourseID, int inTopicID) {
        return new File(app().getExternalFilesDir(null), "asha/Module_" + inCourseID + "/Lesson_" + inTopicID);
    }
}

/*
 * Clicks lecture rows on the lessons screen of course 2 and checks which screen each kind of
 * lecture opens, with what address or extras. Online, videos stream from the server's file URL,
 * hosted and question videos open web pages, quizzes open their module page and PDFs are fetched
 * for the viewer. After downloadAll, the video and PDF open from their local files; offline, a
 * quiz and an undownloaded PDF are refused. play catches the intent a row click starts, and open
 * checks that intent's class and builds the activity so its views can be read.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BELoginType;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 6: opening a lecture from the lessons screen. */
@Config(qualifiers = "h2000dp")
public class OpenLectureTest extends AppTest {

    private static String stubFile(String inName) {
        // Builds the download URL the server uses for a file, with the host read from the
        // obbedor.server system property so the checks follow whatever server the run uses.
        return System.getProperty("obbedor.server") + "/lms/pluginfile.php/" + inName + "?forcedownload=1";
    }

    /** Clicks the lecture's row and returns the screen it started. */
    private static Intent play(DownloadLessonsInCourseActivity inLessons, String inLecture) throws Exception {
        ((View) shown(inLessons, inLecture).getParent().getParent()).performClick();
        // Gives null if the click started nothing, which open then fails on.
        return shadowOf(inLessons).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent inIntent, Class<T> inClass) {
        // Fails with both class names when the lecture opened a different screen, before anything
        // is built.
        assertEquals(inClass.getName(), inIntent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views and loads are in
        // place when it is returned.
        return Robolectric.buildActivity(inClass, inIntent).setup().get();
    }

    private static String loaded(Activity inWebPage) {
        ViewGroup content = (ViewGroup) inWebPage.findViewById(android.R.id.content);
        // Expects the page's WebView to be the first child of the content frame, that is, set
        // directly as the activity's content.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    private static String streamed(Activity inPlayer) {
        // The VideoView's shadow records the URI it was given without playing anything.
        return shadowOf((VideoView) inPlayer.findViewById(R.id.lecture_view_video_view)).getVideoURIString();
    }

    @Test
    public void onlineAVideoStreams() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        ViewStreamVideoActivity player = open(play(lessons, "Welcome video"), ViewStreamVideoActivity.class);

        // Online, an undownloaded video streams from its forcedownload URL.
        assertEquals(stubFile("welcome.mp4"), streamed(player));
        assertEquals("Welcome video", ((TextView) player.findViewById(R.id.lecture_view_video_name)).getText().toString());
    }

    @Test
    public void aRecycledRowPlaysAsItsOwnLectureIsDownloaded() throws Exception {
        maternalHealthLessons();
        // Marks the welcome video downloaded in the database only, with no file, so its row is
        // drawn as downloaded.
        com.obbedor.database.LectureDetail welcome = content().getLectureDetailByID(211).get(0);
        welcome.mIsLectureDownloaded = true;
        content().updateLectureDetails(welcome);
        // A fresh screen is built so it reads the changed flag.
        DownloadLessonsInCourseActivity lessons = Robolectric.buildActivity(DownloadLessonsInCourseActivity.class,
                new Intent(app(), DownloadLessonsInCourseActivity.class).putExtra("courseID", 2)).setup().get();
        android.widget.ListAdapter lectures = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) lessons.findViewById(R.id.lessons_dowload_list_view)).getAdapter();
        // The same list view as a ViewGroup serves as the parent passed to getView.
        ViewGroup list = (ViewGroup) lessons.findViewById(R.id.lessons_dowload_list_view);

        // The row made for the downloaded welcome video now shows the hosted talk, which is not.
        View row = lectures.getView(4, lectures.getView(0, null, list), list);
        // Position 4 is drawn into the row made for position 0; its play button must open the web
        // page for the hosted talk, not the downloaded player of the row's earlier lecture.
        row.findViewById(R.id.play_lecture_content_video).performClick();

        open(shadowOf(lessons).getNextStartedActivity(), WebViewActivity.class);
    }

    @Test
    public void hostedAndQuizQuestionVideosOpenTheirWebPages() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        // The hosted talk loads its external video page, while the question video loads the module
        // page view.php with the lecture's id 222.
        assertEquals("https://vimeo.com/76979871", loaded(open(play(lessons, "Hosted talk"), WebViewActivity.class)));
        assertEquals(System.getProperty("obbedor.server") + "/lms/mod/view.php?id=222",
                loaded(open(play(lessons, "Talk with questions"), VideoJsActivityWebView.class)));
    }

    @Test
    public void aWebUrlLectureStreamsItsMp4() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        ViewStreamVideoActivity player = open(play(lessons, "Danger signs"), ViewStreamVideoActivity.class);

        assertEquals(stubFile("signs.mp4"), streamed(player));
    }

    @Test
    public void aPdfIsFetchedFromItsUrlForTheViewer() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        Intent viewer = play(lessons, "Care handbook");
        // The default of true makes a missing extra fail the check.
        assertFalse(viewer.getBooleanExtra("downloaded", true));
        // A token is appended after the forcedownload query, so only the prefix is compared.
        assertTrue(viewer.getStringExtra("filePath").startsWith(stubFile("handbook.pdf") + "&token="));
        PdfViewerActivity pdf = open(viewer, PdfViewerActivity.class);

        // Robolectric can't render a PDF: the test stops at the file the viewer receives.
        File fetched = new File(pdf.getCacheDir(), "handbook.pdf");
        byte[] served = Files.readAllBytes(Paths.get("stubs/files/handbook.pdf"));
        // The fetch finishes later, so the test waits until the cached file reaches the served
        // length before comparing bytes.
        waitFor("the fetched PDF", () -> fetched.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(fetched.toPath()));
    }

    @Test
    public void onlineAQuizOpensItsWebPage() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        QuizActivityWebView quiz = open(play(lessons, "Pre-quiz"), QuizActivityWebView.class);

        assertEquals(System.getProperty("obbedor.server") + "/lms/mod/view.php?id=214", loaded(quiz));
        assertEquals("Pre-quiz", ((TextView) quiz.findViewById(R.id.action_bar_title_text_view)).getText().toString());
    }

    @Test
    public void downloadedVideoAndPdfOpenFromTheirFiles() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        // Downloads everything first so the clicks take the local-file branch.
        downloadAll(lessons);

        Intent video = play(lessons, "Welcome video");
        assertEquals(CamtasiaVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Module_2/Lesson_21/welcome.mp4", video.getStringExtra("filePath"));
        assertEquals("welcome.mp4", video.getStringExtra("fileName"));
        assertEquals("Welcome video", video.getStringExtra("lectureTitle"));
        assertEquals(211, video.getIntExtra("lectureID", -1));
        assertEquals(2, video.getIntExtra("courseID", -1));

        Intent pdf = play(lessons, "Care handbook");
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getBooleanExtra("downloaded", false));
        // The PDF path arrives as a URI string, so it is parsed before its path is compared with
        // the file in the lesson folder.
        assertEquals(new File(lessonFolder(2, 21), "handbook.pdf").getPath(), Uri.parse(pdf.getStringExtra("filePath")).getPath());
    }

    @Test
    public void offlineAQuizAnswersWithItsSnackbarOrToast() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        goOffline();

        play(lessons, "Pre-quiz");
        // Before a user-type account is set as current, the offline quiz is refused with a
        // snackbar asking for a web login.
        waitFor("the snackbar", () -> lessons.findViewById(R.id.snackbar_text) != null);
        assertEquals("Please Login to web to take the quiz", ((TextView) lessons.findViewById(R.id.snackbar_text)).getText().toString());

        // A bare UserDetails with id 101 and the user login type is enough to change the branch;
        // the read mark for 214 then makes the quiz count as already attempted.
        UserDetails user = new UserDetails();
        user.mID = 101;
        user.mLoginType = BELoginType.eBELoginType_User;
        CommonInfo.getInstance().setCurrentUserDetails(user);
        CommonInfo.getInstance().getUserDBHelper().setReadLecture(214, 101);
        play(lessons, "Pre-quiz");
        assertEquals("You have already attempted this quiz and you cannot attempt this again", ShadowToast.getTextOfLatestToast());

        // A PDF that was never downloaded can't be had offline.
        play(lessons, "Care handbook");
        assertEquals(lessons.getString(R.string.network_error_message_no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the screen where local user 101 views the downloaded content of course 2, reached through
 * ashaViewsMaternalHealth. Clicking a topic row fills a second list with that topic's lectures,
 * whose rows are read for their text, icon resource and duration. Clicking a lecture starts a
 * video player, a PDF viewer app or a quiz, caught through Robolectric's record of the next
 * started activity. Read marks and quiz attempts live in the user database, which the tests also
 * write directly to set up lectures already read or attempted.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 7: a local user views the downloaded content of a course. */
@Config(qualifiers = "h2000dp")
public class DownloadedContentTest extends AppTest {

    /** Clicks the topic at that row and returns the lecture list it fills. */
    private static ListView lectures(ViewCourseContentActivity inContent, int inTopicRow) throws Exception {
        // The same list view serves every topic, so it shows the lectures of whichever topic row
        // was clicked last.
        row(topics(inContent), inTopicRow).performClick();
        return (ListView) inContent.findViewById(R.id.lecture_view_list);
    }

    private static String text(ListView inList, int inRow, int inView) throws Exception {
        return ((TextView) row(inList, inRow).findViewById(inView)).getText().toString();
    }

    private static int icon(ListView inList, int inRow) throws Exception {
        // getCreatedFromResId gives the drawable resource the icon was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row(inList, inRow).findViewById(R.id.lecture_view_list_item_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadedTopicsListTheirLecturesWithIconsAndDurations() throws Exception {
        File welcome = new File(lessonFolder(2, 21), "welcome.mp4");
        // 754000 ms is 754 seconds, 12 minutes 34 seconds, which the first row shows as "Duration
        // 12:34".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(welcome.getAbsolutePath(), new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "754000");
        ViewCourseContentActivity content = ashaViewsMaternalHealth();

        assertEquals("Maternal health", ((TextView) content.findViewById(R.id.view_course_course_title_text_box)).getText().toString());
        // All three topics are listed while all their files are present.
        assertEquals(3, topics(content).getAdapter().getCount());
        ListView lectures = lectures(content, 0);
        assertEquals(4, lectures.getAdapter().getCount());
        assertEquals("Welcome video", text(lectures, 0, R.id.lecture_view_list_item_desc_text_view));
        assertEquals("Duration  12:34", text(lectures, 0, R.id.lecture_view_list_item_duration_text_view));
        assertEquals(R.drawable.play, icon(lectures, 0));
        assertEquals(R.drawable.documents, icon(lectures, 1));
        // A document row shows an empty duration, while the quiz row at index 3 shows a fixed
        // "Duration 10:00".
        assertEquals("", text(lectures, 1, R.id.lecture_view_list_item_duration_text_view));
        assertEquals(R.drawable.quiz, icon(lectures, 3));
        assertEquals("Duration 10:00", text(lectures, 3, R.id.lecture_view_list_item_duration_text_view));

        // A topic missing a file is no longer listed.
        new File(lessonFolder(2, 22), "talk.mp4").delete();
        // A new screen is built so the topic list is worked out again after the file was deleted.
        ViewCourseContentActivity again = Robolectric.buildActivity(ViewCourseContentActivity.class,
                new Intent(app(), ViewCourseContentActivity.class).putExtra("courseID", 2)).setup().get();
        assertEquals(2, topics(again).getAdapter().getCount());
    }

    @Test
    public void aVideoOpensThePlayerAndAPdfAViewerAppWithTheReadMarkSent() throws Exception {
        ViewCourseContentActivity content = ashaViewsMaternalHealth();
        ListView lectures = lectures(content, 0);

        row(lectures, 0).performClick();
        Intent video = shadowOf(content).getNextStartedActivity();
        assertEquals(CamtasiaVideoActivity.class.getName(), video.getComponent().getClassName());
        // The player gets a path relative to the content folder, Module_2/Lesson_21/, built from
        // course 2 and topic 21, plus the lecture id.
        assertEquals("Module_2/Lesson_21/welcome.mp4", video.getStringExtra("filePath"));
        assertEquals(211, video.getIntExtra("lectureID", -1));

        row(lectures, 1).performClick();
        Intent pdf = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The PDF is handed by its file path in the lesson folder to whatever app views
        // application/pdf.
        assertEquals(new File(lessonFolder(2, 21), "handbook.pdf").getPath(), pdf.getData().getPath());
        // Opening the PDF marks lecture 212 read for user 101 at once; the looper is then advanced
        // two seconds so the read status can be reported.
        assertTrue(CommonInfo.getInstance().getUserDBHelper().getReadLectures(101).contains(212));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForReport("the read status", () -> wasReported("checkstatus", "userid", "101", "coursemoduleid", "212", "courseid", "2"));
    }

    @Test
    public void thePostQuizWaitsForThePreQuizAndAQuizIsTakenOnce() throws Exception {
        ViewCourseContentActivity content = ashaViewsMaternalHealth();

        // Topic row 2 holds the post-quiz; tried before the pre-quiz it only shows a toast and
        // starts nothing.
        row(lectures(content, 2), 0).performClick();
        assertEquals("Please attempt pre-quiz of this course before attempting this post-quiz .", ShadowToast.getTextOfLatestToast());

        // Row 3 of topic 0 is the pre-quiz, lecture 214 of topic 21, started with those ids and
        // course 2.
        row(lectures(content, 0), 3).performClick();
        Intent preQuiz = shadowOf(content).getNextStartedActivity();
        assertEquals(AttemptQuizActivity.class.getName(), preQuiz.getComponent().getClassName());
        assertEquals(2, preQuiz.getIntExtra("courseID", -1));
        assertEquals(21, preQuiz.getIntExtra("topicID", -1));
        assertEquals(214, preQuiz.getIntExtra("lectureID", -1));

        // Marking lecture 214 read for user 101 makes it count as attempted: the same click is now
        // refused, and the post-quiz, lecture 231, opens.
        CommonInfo.getInstance().getUserDBHelper().setReadLecture(214, 101);
        row(lectures(content, 0), 3).performClick();
        assertEquals("You have already attempted this quiz and you cannot attempt this again", ShadowToast.getTextOfLatestToast());

        row(lectures(content, 2), 0).performClick();
        assertEquals(231, shadowOf(content).getNextStartedActivity().getIntExtra("lectureID", -1));
    }
}

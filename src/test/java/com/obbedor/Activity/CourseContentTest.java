/*
 * Tests the course start screen and the fetch of a course's content against a test server, using
 * Robolectric and helpers inherited from AppTest. Content is either stored directly or fetched for
 * course 2, Maternal health. The tests then read the content database back and check the screens,
 * toasts and reports the app produced. Several tests change the server's data through editData
 * before running the fetch again, to check failures, updates, removals and refused file names.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.AnswerChoiceDetail;
import com.obbedor.database.CourseDetail;
import com.obbedor.database.LectureDetail;
import com.obbedor.database.LectureType;
import com.obbedor.database.QuestionDetail;
import com.obbedor.database.QuestionType;
import com.obbedor.database.TopicDetail;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Job 3, the course start screen, and job 4, getting a course's content from the server. */
public class CourseContentTest extends AppTest {

    /**
     * Starts CourseStartActivity for the given course ID; setup() moves it through create, start
     * and resume so that its views and click handlers are ready.
     */
    private static CourseStartActivity courseStart(int inCourseID) {
        return Robolectric.buildActivity(CourseStartActivity.class,
                new Intent(app(), CourseStartActivity.class).putExtra("courseID", inCourseID)).setup().get();
    }

    /**
     * Stores an enrolled course whose description carries HTML markup and whose banner is served
     * from the address in the obbedor.server system property, so both the text stripping and the
     * image load are exercised.
     */
    private static void storeCourse(int inCourseID) {
        CourseDetail course = new CourseDetail();
        course.mID = inCourseID;
        course.mName = "First aid";
        course.mDescription = "<p>Help <b>until</b> the doctor comes.</p>";
        course.mCourseImgURl = System.getProperty("obbedor.server") + "/lms/pluginfile.php/course_maternal.png?forcedownload=1";
        course.mIsCurrentUserEnrolled = true;
        content().addCourseDetail(course);
    }

    @Test
    public void courseStartShowsTheCourseAndStartOpensItsLessons() throws Exception {
        // The topic is what lets Start go on; the next test leaves it out.
        storeCourse(7);
        TopicDetail topic = new TopicDetail();
        topic.mID = 71;
        topic.mContainingCourseID = 7;
        topic.mName = "Burns";
        topic.mDateTime = "2026-11-01";
        content().addTopicDetails(topic);

        CourseStartActivity start = courseStart(7);

        assertEquals("First aid", ((TextView) start.findViewById(R.id.course_content_title)).getText().toString());
        // The markup is gone from the shown text; trim drops the line breaks the paragraph leaves
        // behind.
        assertEquals("Help until the doctor comes.", ((TextView) start.findViewById(R.id.course_description)).getText().toString().trim());
        ImageView banner = (ImageView) start.findViewById(R.id.course_image_banner);
        // The banner arrives asynchronously, so the test waits until a drawable is set.
        waitFor("the banner", () -> banner.getDrawable() != null);

        start.findViewById(R.id.course_start_button_layout).performClick();

        // started returns the intent the activity launched, or null when it launched none.
        Intent lessons = started(start);
        assertEquals(DownloadLessonsInCourseActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(7, lessons.getIntExtra("courseID", -1));
    }

    @Test
    public void aCourseWithoutTopicsCannotStart() {
        storeCourse(8);

        CourseStartActivity start = courseStart(8);
        start.findViewById(R.id.course_start_button_layout).performClick();

        assertNull(started(start));
        assertEquals(start.getString(R.string.topics_detail_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gettingTheContentStoresQuestionsTopicsAndLecturesThenOpensTheLessons() throws Exception {
        // Fetches course 2's content through the app and returns the lessons screen that opens
        // afterwards.
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        // The question bank
        ArrayList<QuestionDetail> questions = content().getQuestionDetailsForCourseId(2);
        // The four questions come back in server order, one of each QuestionType.
        assertEquals(4, questions.size());
        assertEquals(QuestionType.eQuestionType_MCQ_SingleAnswer, questions.get(0).mQuestionType);
        assertEquals(QuestionType.eQuestionType_TF, questions.get(1).mQuestionType);
        QuestionDetail multi = questions.get(2);
        assertEquals(QuestionType.eQuestionType_MCQ_MultipleAnswer, multi.mQuestionType);
        assertEquals(2, multi.mCorrectAnswers.size());
        // The correct answers of a multiple-answer question keep both their answer IDs and their
        // weights.
        assertEquals(5033, multi.mCorrectAnswers.get(1).mAnswerID);
        assertEquals(50, multi.mCorrectAnswers.get(1).mWeight);
        assertEquals(QuestionType.eQuestionType_MTF, questions.get(3).mQuestionType);
        ArrayList<AnswerChoiceDetail> matchChoices = content().getAnswerChoiceDetails(504);
        assertEquals(4, matchChoices.size());
        assertEquals(2, matchChoices.get(2).mAnswerColumn);
        // A successful fetch also marks course 2's question bank as downloaded.
        assertTrue(BEUtils.isQuestionBankForCourseDownloaded(lessons, 2));

        // The topics and lectures
        ArrayList<TopicDetail> topics = content().getAllTopicsDetail(2);
        assertEquals(3, topics.size());
        assertEquals("Pregnancy care", topics.get(0).mName);
        assertTrue(topics.get(0).mIsNew);
        ArrayList<LectureDetail> lectures = content().getAllLecturesDetail(21);
        assertEquals(4, lectures.size());
        assertEquals(LectureType.eLectureType_Video, lectures.get(0).mType);
        assertEquals("welcome.mp4", lectures.get(0).mSupportedFiles.get(0).mFileName);
        // The path nests under Module_2 and Lesson_21, matching course 2 and topic 21.
        assertEquals("Module_2/Lesson_21/welcome.mp4", lectures.get(0).mSupportedFiles.get(0).mPath);
        // The stored size is the byte length of the stub file that the server hands out.
        assertEquals(new File("stubs/files/welcome.mp4").length(), lectures.get(0).mSupportedFiles.get(0).mFileSize);
        assertEquals(LectureType.eLectureType_EBook, lectures.get(1).mType);
        assertEquals(LectureType.eLectureType_WebURL, lectures.get(2).mType);
        assertEquals(2, lectures.get(2).mSupportedFiles.size());
        assertEquals(LectureType.eLectureType_Quiz, lectures.get(3).mType);
        assertTrue(content().doesTopicHasQuizTypeContentOnly(23));

        // The lessons screen reports the enrolments and the course's modules when it opens.
        assertEquals("Maternal health", ((TextView) lessons.findViewById(R.id.course_content_title)).getText().toString());
        // The module report goes out in the background, so the test polls until one with module
        // 212, course 2 and the title Care handbook has been recorded.
        waitForReport("the course modules", () -> wasReported("coursemodules", "coursemoduleid", "212", "courseid", "2", "title", "Care handbook"));
    }

    @Test
    public void offlineTheContentOfACourseNeverFetchedOpensEmpty() throws Exception {
        CourseListActivity courseList = adminCourseList();
        // Going offline after the course list is built means that only the content fetch lacks a
        // connection.
        goOffline();

        openJob(courseList, MATERNAL_HEALTH_ROW, 1);

        DownloadLessonsInCourseActivity lessons = waitForStart(courseList, DownloadLessonsInCourseActivity.class);
        assertEquals(lessons.getString(R.string.network_error_message_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // With nothing stored for the course, the lessons list has no rows.
        assertEquals(0, ((StickyListHeadersListView) lessons.findViewById(R.id.lessons_dowload_list_view)).getAdapter().getCount());
    }

    @Test
    public void aServerErrorForTheQuizOrTheTopicsSaysSo() throws Exception {
        CourseListActivity courseList = adminCourseList();
        // Without questions in the server's data, the quiz step fails with its own toast, yet the
        // topics are still fetched and the lessons screen still opens.
        editData(data -> course(data, 2).remove("questions"));

        openJob(courseList, MATERNAL_HEALTH_ROW, 1);

        waitForStart(courseList, DownloadLessonsInCourseActivity.class);
        assertTrue(ShadowToast.showedToast(courseList.getString(R.string.quiz_installation_failed)));
        assertFalse(BEUtils.isQuestionBankForCourseDownloaded(courseList, 2));

        // The second run drops the topics too: the unknown-error toast shows, and the three topics
        // stored by the first run stay.
        editData(data -> course(data, 2).remove("topics"));
        // Clears the first run's toasts before the second check.
        ShadowToast.reset();
        openJob(courseList, MATERNAL_HEALTH_ROW, 1);

        waitForStart(courseList, DownloadLessonsInCourseActivity.class);
        assertEquals(courseList.getString(R.string.network_error_message_unknown_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, content().getAllTopicsDetail(2).size());
    }

    @Test
    public void aSecondRunUpdatesAndRemovesTopicsAndLectures() throws Exception {
        maternalHealthLessons();
        editData(data -> {
            try {
                JSONArray topics = course(data, 2).getJSONArray("topics");
                // Removes the third topic, then renames the second topic, changes its datetime,
                // renames its first lecture and removes its second.
                topics.remove(2);
                JSONObject talks = topics.getJSONObject(1);
                talks.put("name", "Recorded talks").put("datetime", "2026-12-01 09:00");
                talks.getJSONArray("modules").getJSONObject(0).put("name", "Hosted talk, updated");
                talks.getJSONArray("modules").remove(1);
            } catch (Exception e) {
                // Wraps the checked exception, which the lambda cannot throw.
                throw new RuntimeException(e);
            }
        });

        maternalHealthLessons();

        ArrayList<TopicDetail> topics = content().getAllTopicsDetail(2);
        assertEquals(2, topics.size());
        assertEquals("Recorded talks", topics.get(1).mName);
        ArrayList<LectureDetail> talks = content().getAllLecturesDetail(22);
        assertEquals(1, talks.size());
        assertEquals("Hosted talk, updated", talks.get(0).mTitle);
        // Lectures the server no longer lists are deleted, and so is the removed topic 23.
        assertFalse(content().doesLectureExist(222));
        assertFalse(content().doesLectureExist(231));
        assertFalse(content().doesTopicExists(23));
        // An unchanged topic keeps its lectures.
        assertEquals(4, content().getAllLecturesDetail(21).size());
    }

    @Test
    public void aFileNameThatLeavesItsLessonFolderIsRefused() throws Exception {
        editData(data -> {
            try {
                JSONObject handbook = course(data, 2).getJSONArray("topics").getJSONObject(0).getJSONArray("modules").getJSONObject(1);
                // The handbook lecture's only file name climbs out of its lesson folder through
                // ../ segments.
                handbook.put("files", new JSONArray().put("../../handbook.pdf"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        maternalHealthLessons();

        LectureDetail handbook = content().getLectureDetailByID(212).get(0);
        // The refused name leaves the handbook with no files, while lecture 211 in the same topic
        // keeps its file.
        assertTrue(handbook.mSupportedFiles.isEmpty());
        assertNotNull(content().getLectureDetailByID(211).get(0).mSupportedFiles.get(0));
    }
}

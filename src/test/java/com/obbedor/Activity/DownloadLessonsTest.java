/*
 * Drives the lessons screen of course 2 through its download and remove buttons and checks the
 * files written under each lesson folder and the flags kept in the content database. Most tests
 * open the screen with maternalHealthLessons, click a button, accept the confirm dialog and wait
 * for the download before checking. Videos are stored AES-encrypted with a key kept per file in
 * the SupportedFiles table, so decrypted compares a stored video with the served bytes while other
 * files are compared as they are. The button helpers walk up from the view showing a topic or
 * lecture title, so they depend on how the rows are nested.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.view.View;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.database.LectureDetail;
import com.obbedor.services.BEUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 5: downloading and removing lessons. */
@Config(qualifiers = "h2000dp")
public class DownloadLessonsTest extends AppTest {

    private static byte[] served(String inFileName) throws Exception {
        // The served copies are read from stubs/files relative to the working directory, so the
        // tests must run from the directory that holds it.
        return Files.readAllBytes(Paths.get("stubs/files", inFileName));
    }

    /** Decrypts a downloaded video with the key that SupportedFiles keeps for it. */
    static byte[] decrypted(File inVideo) throws Exception {
        // The bare "AES" name takes the provider's default mode and padding (ECB with PKCS5
        // padding in the standard provider); it must match how the app encrypted the file, or
        // doFinal fails or gives different bytes.
        Cipher cipher = Cipher.getInstance("AES");
        // The key is looked up by the file's name alone, not its path.
        byte[] key = content().getKey(inVideo.getName());
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(Files.readAllBytes(inVideo.toPath()));
    }

    private static boolean lectureDownloaded(int inLectureID) {
        // Takes the first row returned for that id; an unknown id gives an empty list and get(0)
        // throws.
        return content().getLectureDetailByID(inLectureID).get(0).mIsLectureDownloaded;
    }

    /** The button of that id in the header of the topic with that name. */
    private static View topicButton(DownloadLessonsInCourseActivity inLessons, String inTopic, int inButton) throws Exception {
        // The topic title's parent is the header view that holds the topic's buttons.
        return ((View) shown(inLessons, inTopic).getParent()).findViewById(inButton);
    }

    /** The button of that id in the row of the lecture with that title. */
    private static View lectureButton(DownloadLessonsInCourseActivity inLessons, String inLecture, int inButton) throws Exception {
        // A lecture title sits three levels below the row view holding its buttons; changing the
        // row layout's nesting breaks this lookup.
        return ((View) shown(inLessons, inLecture).getParent().getParent().getParent()).findViewById(inButton);
    }

    @Test
    public void downloadingAllTopicsStoresTheFilesWithVideosEncrypted() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        File welcome = new File(lessonFolder(2, 21), "welcome.mp4");
        // Registers a duration of 125000 ms for the video's path before the download, because the
        // stored length is checked afterwards: 125 seconds is 2 minutes 5 seconds, stored as "
        // 02:05".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(welcome.getAbsolutePath(), new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");

        downloadAll(lessons);

        assertArrayEquals(served("handbook.pdf"), Files.readAllBytes(new File(lessonFolder(2, 21), "handbook.pdf").toPath()));
        assertArrayEquals(served("signs.html"), Files.readAllBytes(new File(lessonFolder(2, 21), "signs.html").toPath()));
        // The stored video differs from the served bytes, so it was encrypted, yet the next line
        // shows it decrypts back to them.
        assertFalse(java.util.Arrays.equals(served("welcome.mp4"), Files.readAllBytes(welcome.toPath())));
        assertArrayEquals(served("welcome.mp4"), decrypted(welcome));
        assertArrayEquals(served("signs.mp4"), decrypted(new File(lessonFolder(2, 21), "signs.mp4")));
        assertArrayEquals(served("talk.mp4"), decrypted(new File(lessonFolder(2, 22), "talk.mp4")));
        assertEquals(" 02:05", content().getVideoLength("welcome.mp4"));
        // The quiz-only topic has nothing to download.
        assertFalse(lessonFolder(2, 23).exists());

        // Topic 21 is the first topic of course 2, so index 0 carries its all-downloaded flag;
        // BEUtils checks the same by course and topic id.
        assertTrue(content().getAllTopicsDetail(2).get(0).mIsAllLecturesOfThisTopicDownloaded);
        assertTrue(BEUtils.isAllLecturesInTopicDownloaded(lessons, 2, 21));
        // Every lecture of topic 22 is marked downloaded, not just the topic.
        for (LectureDetail lecture : content().getAllLecturesDetail(22)) {
            assertTrue(lecture.mIsLectureDownloaded);
        }
        assertTrue(lectureDownloaded(212));
        // Each download uses a fresh key.
        assertFalse(java.util.Arrays.equals(content().getKey("welcome.mp4"), content().getKey("talk.mp4")));
    }

    @Test
    public void aVideoNameWithTwoDotsIsEncryptedAndAFileTheServerLacksFailsItsTopic() throws Exception {
        maternalHealthLessons();
        // Renames the welcome video's record to a name with two dots; the test shows such a file
        // is still encrypted as a video.
        content().getWritableDatabase().execSQL("UPDATE SupportedFiles SET filename = ? WHERE filename = ?", new Object[] {"welcome.v2.mp4", "welcome.mp4"});
        // Points talk.mp4's url at gone.mp4, a file the server lacks, so that lecture's download
        // fails while the rest go on.
        content().getWritableDatabase().execSQL("UPDATE SupportedFiles SET url = replace(url, ?, ?) WHERE filename = ?", new Object[] {"talk.mp4", "gone.mp4", "talk.mp4"});
        // The screen is built again so it reads the edited rows instead of those the first screen
        // loaded.
        DownloadLessonsInCourseActivity lessons = org.robolectric.Robolectric.buildActivity(DownloadLessonsInCourseActivity.class,
                new android.content.Intent(app(), DownloadLessonsInCourseActivity.class).putExtra("courseID", 2)).setup().get();

        lessons.findViewById(R.id.download_all_lessons).performClick();
        confirm();
        // A download where some lectures fail ends with this error toast, so the wait is on the
        // toast.
        waitFor("the download", () -> "There was some error in downloading some lectures.Please try again".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(served("welcome.mp4"), decrypted(new File(lessonFolder(2, 21), "welcome.v2.mp4")));
        // Lecture 211 of topic 21 still downloads, while lecture 221 of topic 22 fails and topic
        // 22's flag at index 1 stays false.
        assertTrue(lectureDownloaded(211));
        assertFalse(lectureDownloaded(221));
        assertFalse(content().getAllTopicsDetail(2).get(1).mIsAllLecturesOfThisTopicDownloaded);
    }

    @Test
    public void downloadingOneTopicLeavesTheOthers() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        // The download button in a topic's header fetches only that topic's files.
        topicButton(lessons, "Talks", R.id.download_remove_button).performClick();
        confirm();
        waitForDownload();

        assertArrayEquals(served("talkquiz.mp4"), decrypted(new File(lessonFolder(2, 22), "talkquiz.mp4")));
        assertTrue(lectureDownloaded(221));
        // Topic 21's folder was never created, so the other topic was left alone.
        assertFalse(lessonFolder(2, 21).exists());
        assertFalse(lectureDownloaded(211));
    }

    @Test
    public void downloadingOneLectureFetchesOnlyItsFiles() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();

        // The download button in a lecture's row fetches only that lecture's files.
        lectureButton(lessons, "Danger signs", R.id.lecture_download_button).performClick();
        confirm();
        waitForDownload();

        // list() gives names in no set order, so they are sorted before comparing; a missing
        // folder would give null and fail at the sort.
        String[] files = lessonFolder(2, 21).list();
        java.util.Arrays.sort(files);
        assertArrayEquals(new String[] {"signs.html", "signs.mp4"}, files);
        assertArrayEquals(served("signs.mp4"), decrypted(new File(lessonFolder(2, 21), "signs.mp4")));
        assertTrue(lectureDownloaded(213));
        assertFalse(lectureDownloaded(211));
        // One lecture of topic 21 downloaded is not enough for the topic to count as fully
        // downloaded.
        assertFalse(BEUtils.isAllLecturesInTopicDownloaded(lessons, 2, 21));
    }

    @Test
    public void removingATopicAfterTheConfirmDeletesItsFiles() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        // The topic is downloaded first so there is something to remove.
        topicButton(lessons, "Talks", R.id.download_remove_button).performClick();
        confirm();
        waitForDownload();

        // Once the topic is downloaded its header's remove button has its own id, different from
        // the download button clicked above.
        topicButton(lessons, "Talks", R.id.topic_download_remove_button).performClick();
        confirm();

        // Checked right after the confirm with no wait, so the removal and its toast finish before
        // confirm returns.
        assertEquals("Deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(lessonFolder(2, 22).exists());
        assertFalse(content().getAllTopicsDetail(2).get(1).mIsAllLecturesOfThisTopicDownloaded);
        assertFalse(lectureDownloaded(221));
        // A removed video's key is dropped.
        assertEquals(" empty", keyText("talk.mp4"));
    }

    @Test
    public void removingALectureAfterTheConfirmDeletesOnlyItsFiles() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        // Downloading the whole topic leaves neighbour lectures that the later removal must keep.
        topicButton(lessons, "Pregnancy care", R.id.download_remove_button).performClick();
        confirm();
        waitForDownload();
        assertTrue(lectureDownloaded(212));

        lectureButton(lessons, "Care handbook", R.id.lecture_remove_download_button).performClick();
        confirm();

        assertEquals("Deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(lessonFolder(2, 21), "handbook.pdf").exists());
        assertFalse(lectureDownloaded(212));
        // The welcome video in the same folder still decrypts, so its file and key survived
        // removing the handbook.
        assertArrayEquals(served("welcome.mp4"), decrypted(new File(lessonFolder(2, 21), "welcome.mp4")));
        assertTrue(lectureDownloaded(211));
    }

    @Test
    public void withoutAConnectionNothingDownloads() throws Exception {
        DownloadLessonsInCourseActivity lessons = maternalHealthLessons();
        // goOffline comes after the screen has loaded, so only the click meets the missing
        // connection.
        goOffline();

        lessons.findViewById(R.id.download_all_lessons).performClick();

        assertEquals(lessons.getString(R.string.network_error_message_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // No lesson folder is created when the click is refused.
        assertFalse(lessonFolder(2, 21).exists());
    }

    private static String keyText(String inFileName) {
        // Reads the raw secret_key column rather than content().getKey, so the text left after a
        // removal can be compared directly; moveToFirst's result is not checked, so a missing row
        // makes getString throw.
        android.database.Cursor cursor = content().getReadableDatabase().rawQuery("select secret_key from SupportedFiles where filename = ?", new String[] {inFileName});
        cursor.moveToFirst();
        String key = cursor.getString(0);
        cursor.close();
        return key;
    }
}

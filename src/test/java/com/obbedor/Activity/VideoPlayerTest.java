/*
 * Checks playback of a downloaded lecture video and cleanup of its decrypted copy. welcomeVideo
 * runs AppTest's full setup: the admin downloads course 2 and installs its users, asha signs in
 * locally and opens the content. It then clicks the first topic and lecture and takes the intent
 * the content screen recorded, from which Robolectric builds the player. The player writes a
 * decrypted copy into a .decrypted folder under the app's external files directory. The tests
 * compare that copy with the stub's source file and check that the folder is gone after pause,
 * back and destroy.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.VideoView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Job 8: watching a downloaded video. */
@Config(qualifiers = "h2000dp")
public class VideoPlayerTest extends AppTest {

    /** As asha, clicks the welcome video in the downloaded content and returns the player's intent. */
    private static Intent welcomeVideo() throws Exception {
        // The longest step of these tests, going through download, user installation and a local
        // sign-in.
        ViewCourseContentActivity content = ashaViewsMaternalHealth();
        row(topics(content), 0).performClick();
        row((ListView) content.findViewById(R.id.lecture_view_list), 0).performClick();
        // getNextStartedActivity removes the intent it returns, so it is taken only after both
        // clicks; the caller builds the player from it.
        return shadowOf(content).getNextStartedActivity();
    }

    private static File decryptedCopy() {
        // Tests check both this file and its parent folder, since cleanup removes the whole
        // folder.
        return new File(app().getExternalFilesDir(null), ".decrypted/welcome.mp4");
    }

    @Test
    public void theVideoPlaysDecryptedAndCompletionMarksItRead() throws Exception {
        // setup runs create, start and resume, so the copy already exists when it returns.
        ActivityController<CamtasiaVideoActivity> player = Robolectric.buildActivity(CamtasiaVideoActivity.class, welcomeVideo()).setup();

        // A byte-for-byte match with the stub's file shows the decrypted copy restores the
        // original video.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/welcome.mp4")), Files.readAllBytes(decryptedCopy().toPath()));
        VideoView video = (VideoView) player.get().findViewById(R.id.lecture_view_video_view);
        assertEquals(decryptedCopy().getPath(), shadowOf(video).getVideoURIString());
        // The shadow records that playback was started on the copy's path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Calls the completion listener by hand with a null player, as if the video had ended.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        // Completion marks lecture 211 read for user 101 locally and reports it to the stub's
        // checkstatus endpoint.
        assertTrue(CommonInfo.getInstance().getUserDBHelper().getReadLectures(101).contains(211));
        waitForReport("the read status", () -> wasReported("checkstatus", "userid", "101", "coursemoduleid", "211"));
    }

    @Test
    public void theDecryptedCopyGoesOnPauseBackAndDestroy() throws Exception {
        ActivityController<CamtasiaVideoActivity> player = Robolectric.buildActivity(CamtasiaVideoActivity.class, welcomeVideo()).setup();

        // Pausing removes the whole .decrypted folder; resuming writes the copy again.
        player.pause();
        assertFalse(decryptedCopy().getParentFile().exists());
        player.resume();
        assertTrue(decryptedCopy().exists());
        // Back also removes the folder and finishes the player.
        player.get().onBackPressed();
        assertFalse(decryptedCopy().getParentFile().exists());
        assertTrue(player.get().isFinishing());

        // A fresh player covers the stop and destroy path after the pause.
        player = Robolectric.buildActivity(CamtasiaVideoActivity.class, welcomeVideo()).setup();
        assertTrue(decryptedCopy().exists());
        player.pause().stop().destroy();
        assertFalse(decryptedCopy().getParentFile().exists());
    }

    @Test
    public void aVideoWithoutItsKeyShowsTheOldVideoDialog() throws Exception {
        // The intent is taken before the stored entry changes, so the download itself went through
        // normally.
        Intent intent = welcomeVideo();
        // Overwrites the stored encryption entry for welcome.mp4, so the player has no usable key.
        content().updateVideoENcryption("empty", "welcome.mp4");

        CamtasiaVideoActivity player = Robolectric.buildActivity(CamtasiaVideoActivity.class, intent).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.error_due_to_old_video_title), shadowOf(dialog).getTitle().toString());
        // Either no copy was written or it is empty.
        assertFalse(decryptedCopy().exists() && decryptedCopy().length() > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's handler on the main looper, which finishes the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}

/*
 * Plays one lecture video from a URL in a VideoView with playback controls, under the title passed
 * as lectureTitle.
 */
package com.obbedor.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbedor.R;

/**
 * Streams a lecture video that is not downloaded: a web-URL lecture's mp4 file comes as
 * "fileurl", a video lecture's stream as "mLectureUrl".
 */
public class ViewStreamVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lecture_video);
        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        Bundle theBundle = getIntent().getExtras();
        // Bundle.getString with a default returns the default when the key is absent, so "fileurl"
        // wins whenever it is present and "mLectureUrl" is used only without it.
        String videoUrl = theBundle.getString("fileurl", theBundle.getString("mLectureUrl"));
        ((TextView) findViewById(R.id.lecture_view_video_name)).setText(theBundle.getString("lectureTitle"));

        VideoView videoView = (VideoView) findViewById(R.id.lecture_view_video_view);
        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video view so that its controls show over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }
}

/*
 * Plays a stored encrypted lecture video. startLecture takes the AES key for the file name from
 * the content database, decrypts the file under the app base path into a .decrypted folder in
 * external files storage, and points a VideoView with a MediaController at that plain copy.
 * onPause saves the playback position and deletes the folder. onResume runs startLecture again,
 * which decrypts afresh and seeks back to the saved position. On each completion, a user-type
 * login marks the lecture read locally if no playback error was reported, and the read status is
 * then posted to the server.
 */
package com.obbedor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbedor.R;
import com.obbedor.model.ScoreData;
import com.obbedor.networksCalls.ReadStatus;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.services.BELoginType;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CamtasiaVideoActivity extends BaseActivity {
    private String mVideoPath = null;
    private String mLectureTitle = null;
    private String mVideoFileName = null;
    private VideoView mVideoView = null;
    private MediaController mMediaController = null;
    /**
     * Playback position in milliseconds, saved in onPause and used by startVideo to seek; 0 means
     * play from the start.
     */
    private int mCurrentPosition = 0;
    /**
     * Set by startLecture; the cleanup in onPause, onDestroy and onBackPressed deletes this
     * folder.
     */
    private String dirPath = null;
    /**
     * Set by the error listener and read by the completion listener, so a failed playback does not
     * mark the lecture read.
     */
    private boolean mErrorWhilePlayback = false;
    /**
     * The -1 defaults survive only when the intent has no extras at all, because Bundle.getInt
     * returns 0 for a missing key.
     */
    private int mLectureID = -1;
    private int mCourseID = -1;
    private String uri = null;

    private LinearLayout mVideoTitleLayout = null;
    File projDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On portrait-only devices the user may rotate for video, which overrides the portrait
        // lock set in BaseActivity.onCreate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        setContentView(R.layout.activity_view_lecture_video);
        Log.d("activity","camtasia");
        // The back label on the left button makes a tap call onBackPressed, which deletes the
        // decrypted copy.
        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        Bundle theBundle = getIntent().getExtras();
        if (theBundle != null) {
            mVideoFileName = theBundle.getString("fileName");
            mVideoPath = theBundle.getString("filePath");
            mLectureTitle = theBundle.getString("lectureTitle");
            mLectureID = theBundle.getInt("lectureID");
            mCourseID = theBundle.getInt("courseID");
        }

        mVideoTitleLayout = (LinearLayout) findViewById(R.id.video_lecture_title_layout);
        TextView lectureTitleTextView = (TextView) findViewById(R.id.lecture_view_video_name);
        lectureTitleTextView.setText(mLectureTitle);

        // Android calls onResume after onCreate, so on first start startLecture runs here and then
        // again from onResume.
        startLecture();
    }

    void startLecture() {

        dirPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + ".decrypted/";
        try {

            byte[] data;
            data = new byte[1024];
            // The key is looked up by file name. Its byte length sets the AES key size, and
            // lengths other than 16, 24 or 32 make init throw, which the catch below handles.
            byte[] customKey = CommonInfo.getInstance().getContentDBHelper().getKey(mVideoFileName);

            projDir = new File(dirPath);
            if (!projDir.exists())
                projDir.mkdirs();
            //decrypt the stored lecture video into a temporary file for playback
            File fle = new File(projDir, mVideoFileName);
            FileInputStream encfis = new FileInputStream(new File(BEUtils.getBasePath(this) + mVideoPath));
            FileOutputStream decfos = new FileOutputStream(fle);
            // A bare "AES" transformation uses the provider's default mode and padding, so the
            // stored files must have been encrypted with those same defaults.
            Cipher decipher = Cipher.getInstance("AES");
            SecretKey skey = new SecretKeySpec(customKey, 0, customKey.length, "AES");

            decipher.init(Cipher.DECRYPT_MODE, skey);

            CipherOutputStream cos = new CipherOutputStream(decfos,
                    decipher);
            int b;
            // read can return fewer than 1024 bytes, so only b bytes are written each time. A
            // 2500-byte file, for example, goes through as 1024, 1024 and then 452.
            while ((b = encfis.read(data)) != -1) {
                cos.write(data, 0, b);
            }
            cos.flush();
            // Closing the cipher stream finishes the cipher, which writes the last block and
            // strips the padding; without it the copy would lose its final bytes.
            cos.close();

            encfis.close();
        } catch (Exception e) {
            // Any failure (no key, no file, a wrong key) shows this dialog and closes the
            // activity. The return skips the player setup, so mVideoView keeps its previous value.
            AlertDialog.Builder builder = new AlertDialog.Builder(CamtasiaVideoActivity.this);

            builder.setTitle(getResources().getString(R.string.error_due_to_old_video_title));
            builder.setMessage(getResources().getString(R.string.error_due_to_old_video_mssg))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).show();
            return;
        }

        mVideoView = (VideoView) findViewById(R.id.lecture_view_video_view);
        mMediaController = new MediaController(CamtasiaVideoActivity.this);
        mMediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoURI(Uri.parse(projDir.toString() + "/" + mVideoFileName));

        mErrorWhilePlayback = false;

        // Puts the video surface above the activity window so the picture is not hidden by the
        // window's own content.
        mVideoView.setZOrderOnTop(true);

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the failure to VideoView's default handling, which shows
                // its own error dialog and then calls the completion listener; the flag lets that
                // listener tell an error apart from a real finish.
                mErrorWhilePlayback = true;

                return false;
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("TEST", "Raw event: " + event.getAction() + ", (" + event.getRawX() + ", " + event.getRawY() + ")");
                // Returning true consumes the touch, so VideoView's own tap handling does not run;
                // single taps show the controller explicitly below.
                gestureDetector.onTouchEvent(event);
                return true;
            }

            private GestureDetector gestureDetector = new GestureDetector(CamtasiaVideoActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("TEST", "onDoubleTap");
                    super.onDoubleTap(e);

                    //Toggle ActionBar
                    if (!isActionBarShown()) {
                        CamtasiaVideoActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        showActionBar(true);
                        mVideoTitleLayout.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        CamtasiaVideoActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        showActionBar(false);
                        mVideoTitleLayout.setVisibility(LinearLayout.GONE);
                    }

                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    mMediaController.show();
                    return false;
                }
            });
        });
        LinearLayout vvll = (LinearLayout) findViewById(R.id.vvll);
        // The surrounding layout forwards its touches to the video view, so taps beside the video
        // also reach the gesture detector.
        vvll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVideoView.dispatchTouchEvent(event);
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only an error-free finish by a user-type login marks the lecture read in the
                // local database.
                if (mErrorWhilePlayback == false) {
                    if (CommonInfo.getInstance().getCurrentUserDetails().mLoginType == BELoginType.eBELoginType_User) {
                        CommonInfo.getInstance().getUserDBHelper().setReadLecture(mLectureID, CommonInfo.getInstance().getCurrentUserDetails().mID);
                    }
                }
                // Runs on every completion, including after an error, and sends whatever status
                // the local database holds.
                readStatusSynchService(mCourseID, mLectureID, CommonInfo.getInstance().getCurrentUserDetails().mID);

            }
        });

        startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause");
        if (mVideoView != null) {
            // Saving the position before the copy is deleted lets startVideo resume there once
            // onResume has decrypted the file again.
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            //remove the decrypted copies
            File dir = new File(dirPath);
            if (dir.exists()) {
                String[] children = dir.list();
                // Files are deleted first because File.delete removes a directory only when it is
                // empty; list returns bare names, so each one is joined to the folder path.
                if (children.length > 0) {
                    for (int i = 0; i < children.length; i++) {
                        File f = new File(dir.getPath() + "/" + children[i]);
                        f.delete();
                    }
                }
                dir.delete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        startLecture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cleanup as onPause, so the decrypted copy is removed even when onPause skipped it
        // because mVideoView was null.
        File dir = new File(dirPath);
        if (dir.exists()) {
            String[] children = dir.list();
            if (children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File f = new File(dir.getPath() + "/" + children[i]);
                    f.delete();
                }
            }
            dir.delete();
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // Does not call the superclass; it deletes the decrypted copy and finishes directly.
        File dir = new File(dirPath);
        if (dir.exists()) {
            String[] children = dir.list();
            if (children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File f = new File(dir.getPath() + "/" + children[i]);
                    f.delete();
                }
            }
            dir.delete();
        }
        finish();
    }


    private void startVideo() {
        // Seeking happens before start, so a resumed lecture continues from the saved position
        // rather than from 0.
        if (mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }
        mVideoView.start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads this lecture's stored status row and posts it through Retrofit's ReadStatus service
     * asynchronously. The response is only logged, and a failure is logged too, so nothing is
     * retried.
     */
    public void readStatusSynchService(int courseId, int lectureId, int userId) {
        ScoreData scoreData;
        scoreData = CommonInfo.getInstance().getUserDBHelper().readstatusModuleSQLite(courseId, lectureId, userId);

        final Retrofit retrofit = RetrofitCalls.retrofit;
        final ReadStatus readStatus = retrofit.create(ReadStatus.class);

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread.
        readStatus.repoStatus(scoreData).enqueue(new Callback<List<ScoreData>>() {
            @Override
            public void onResponse(Call<List<ScoreData>> call, Response<List<ScoreData>> response) {
                Log.d("QuizActivity", "OnResponseMessage" + scoreData);

            }

            @Override
            public void onFailure(Call<List<ScoreData>> call, Throwable t) {
                Log.e(getClass().getSimpleName(), t.getMessage());
            }

        });
    }

}

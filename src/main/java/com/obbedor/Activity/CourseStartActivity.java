/*
 * Shows a course's introduction screen. It reads the course ID from the launching intent, loads
 * the course's name, HTML description and banner image URL from the content database, and shows
 * them under its own toolbar. The start button opens DownloadLessonsInCourseActivity for that
 * course only when the database holds at least one topic for it; otherwise a toast says topics are
 * not available.
 */
package com.obbedor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.obbedor.utility.CommonInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CourseStartActivity extends AppCompatActivity {
    Activity mCurrentActivity;

    /**
     * -1 is kept only when the intent has no extras; extras without the key give 0 from getInt.
     */
    private int mCourseID = -1;
    private String mCourseName = "";
    String mLaunchType = "viewCourses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_start);

        // Repeats the orientation rule from BaseActivity, since this screen extends
        // AppCompatActivity directly and installs its own toolbar.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView mTitleCourse = (TextView) findViewById(R.id.course_content_title);
        TextView mCourseDesc = (TextView) findViewById(R.id.course_description);
        ImageView mCourseBanner = (ImageView) findViewById(R.id.course_image_banner);

        final Bundle theBundle = getIntent().getExtras();
        if (theBundle != null) {
            mCourseID = theBundle.getInt("courseID");
        }
        // The course detail is used without a null check, so a course row must exist for the ID.
        CourseDetail theCourseDetail = CommonInfo.getInstance().getContentDBHelper(CourseStartActivity.this).getCourseDetail(mCourseID);
        mCourseName = theCourseDetail.mName;
        // Html.fromHtml turns the stored description markup into styled text.
        mCourseDesc.setText(Html.fromHtml(theCourseDetail.mDescription));

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's Toolbar becomes the action bar, with the up arrow shown and the default
        // title hidden, because the course name is shown in mTitleCourse instead.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleCourse.setText(mCourseName);
        // Glide loads the banner URL, fits it centred within 250 by 250 pixels, and caches both
        // the source and the resized image on disk.
        Glide.with(CourseStartActivity.this).load(theCourseDetail.mCourseImgURl).override(250, 250).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(mCourseBanner);
        RelativeLayout courseStartButton = (RelativeLayout) findViewById(R.id.course_start_button_layout);
        courseStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick(mCourseID);
            }

        });
    }



    /**
     * The topic check reads mCourseID, but the extra uses the parameter; the click listener passes
     * mCourseID, so the two match.
     */
    public void processOnClick(final int inModuleId) {
        // Starts the lessons screen only when the course has at least one topic row.
        if(CommonInfo.getInstance().getContentDBHelper(CourseStartActivity.this).getAllTopicsDetail(mCourseID).size() > 0) {
            Intent theIntentToBeLaunched = new Intent(this, DownloadLessonsInCourseActivity.class);
            theIntentToBeLaunched.putExtra("courseID", inModuleId);
            startActivity(theIntentToBeLaunched);
        }else{
            // The application context is used for the toast and its string, so the message does
            // not depend on this activity's context.
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.topics_detail_not_available), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}

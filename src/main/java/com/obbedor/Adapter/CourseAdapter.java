/*
 * Binds course records to card rows showing the name, an image and an enrolled or locked state,
 * and forwards clicks on enrolled courses to a CourseAdapter_ResponseInterface. Items are stored
 * both in the list field, which getCount and getItem read, and in the base adapter's storage.
 * getView inflates a row once, caches its views in a DataHandler tag and rebinds that holder for
 * each position. The click handler reads the holder from the clicked view at click time, so it
 * acts on whichever course the row shows at that moment.
 */
package com.obbedor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.R;
import com.obbedor.database.CourseDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends ArrayAdapter {

    /**
     * Read by getCount and getItem. add appends to it and to the base storage in the same call, so
     * the two stay the same length.
     */
    List list = new ArrayList();
    CourseAdapter_ResponseInterface mResponseInterface = null;
    Activity mCurrentActivity = null;


    public CourseAdapter(Activity inActivity,
                         int inResourceID,
                         CourseAdapter_ResponseInterface inResponseInterface) {

        super(inActivity, inResourceID);
        mCurrentActivity = inActivity;
        mResponseInterface = inResponseInterface;
    }

    @Override
    public void add(Object object) {
        super.add(object);
        list.add(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        row = convertView;
        DataHandler dataHandler;
        // Only newly inflated rows get a holder and a click listener. Recycled rows reuse both, so
        // every per-item value must be rebound below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.course_row_layout2, parent, false);
            dataHandler = new DataHandler();
            dataHandler.title = (TextView) row.findViewById(R.id.course_title);
            dataHandler.enroll = (TextView) row.findViewById(R.id.enrolled_unenroll);
            dataHandler.enrolledIcon = (ImageView) row.findViewById(R.id.enroll_image);
            dataHandler.courseImage = (ImageView) row.findViewById(R.id.courseImage);
            dataHandler.cardView = (CardView)row.findViewById(R.id.card_view);
            row.setTag(dataHandler);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataHandler dataHandler1 = (DataHandler) v.getTag();

                    // Enrollment is judged from the label getView last set on the row, not from
                    // the CourseDetail. The label text and the enrolled string resource must stay
                    // equal for clicks to reach processOnClickCourseList.
                    if ( dataHandler1.enroll.getText().toString().equals (v.getContext().getResources().getString(R.string.course_enrolled_string))) {
                        mResponseInterface.processOnClickCourseList(dataHandler1.moduleid);
                    }
                    else {
                        Snackbar snackbar = Snackbar
                                .make(v, mCurrentActivity.getResources().getString(R.string.course_not_enrolled), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }

                }
            });
        } else {
            dataHandler = (DataHandler) row.getTag();
        }
        CourseDetail dataProvider = (CourseDetail) this.getItem(position);
        dataHandler.title.setText(dataProvider.mName);

        // Glide shows the placeholder until the image at mCourseImgURl loads.
        // DiskCacheStrategy.ALL keeps both the source and the fitted image on disk.
        Glide.with(getContext())
                .load(dataProvider.mCourseImgURl)
                .placeholder(R.drawable.image_not_available)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(dataHandler.courseImage);

        boolean isCurrentUserEnrolled = dataProvider.mIsCurrentUserEnrolled;
        // Both branches set the same colours; only the label and the open or closed lock icon
        // differ.
        if ( isCurrentUserEnrolled ) {
            dataHandler.enroll.setText (getContext().getResources().getString(R.string.course_enrolled_string));
            dataHandler.title.setTextColor(getContext().getResources().getColor(R.color.course_title_textcolor));
            dataHandler.enroll.setTextColor(getContext().getResources().getColor(R.color.grey));
            dataHandler.enrolledIcon.setImageDrawable(getContext ().getResources().getDrawable(R.drawable.ic_action_lock_open));

        }
        else {
            dataHandler.enroll.setText(getContext().getResources().getString(R.string.course_not_enrolled_string));

            dataHandler.title.setTextColor(getContext().getResources().getColor(R.color.course_title_textcolor));
            dataHandler.enroll.setTextColor(getContext().getResources().getColor(R.color.grey));
            dataHandler.enrolledIcon.setImageDrawable(getContext ().getResources().getDrawable(R.drawable.ic_action_lock));

        }

        // Set on every bind so that a click on a recycled row passes the current course's ID.
        dataHandler.moduleid = dataProvider.mID;

        return row;

    }

    static class DataHandler {
        TextView title, Description,enroll;
        int moduleid;
        ImageView courseImage;
        ImageView enrolledIcon;
        CardView cardView;
        LinearLayout backgroundLinearLayout;

    }

}

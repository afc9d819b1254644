/*
 * Lists the users enrolled in one course, with each user's name and completion state, and opens
 * ViewUserProgressInCourseActivity for a tapped user. getView creates the holder and click
 * listener only for newly inflated rows and rebinds the name, user ID and status on every call.
 * Completion state comes from BEUtils.getDownloadedCourseCompletedStatus for the row's user and
 * mModuleID and is computed again each time a row is bound. mModuleID is fixed at construction and
 * shared by every row and every intent started.
 */
package com.obbedor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.Activity.ViewUserProgressInCourseActivity;
import com.obbedor.R;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BEUserCourseCompletedStatus;
import com.obbedor.services.BEUtils;

import java.util.ArrayList;
import java.util.List;

public class EnrolledUserViewListAdapter  extends ArrayAdapter {

    List list = new ArrayList();
    Activity mCurrentActivity = null;
    /**
     * Course ID used for every status lookup and sent as the progress screen's courseID extra.
     */
    int mModuleID;

    public EnrolledUserViewListAdapter(Context context,
                                       int resource,
                                       Activity inActivity,
                                       int inModuleID) {
        super(context, resource);
        mCurrentActivity = inActivity;
        mModuleID = inModuleID;
    }

    @Override
    public void add(Object object) {
        super.add(object);
        list.add(object);
    }

    /**
     * Returns the list field itself rather than a copy, so a caller's changes to it show in
     * getItem.
     */
    public List getAllAdapterItems(){
        return list;
    }

    public int getcount() {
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
        EnrolledUserViewListAdapter.DataHandler dataHandler;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.enrolled_users_list_item, parent, false);
            dataHandler = new EnrolledUserViewListAdapter.DataHandler();
            dataHandler.mUserNameTextView    = (TextView) row.findViewById(R.id.enrolled_user_list_item_user_name_text_box);
            dataHandler.mStartedStatusTextView = (TextView) row.findViewById(R.id.enrolled_user_list_item_start_status_text_box);
            dataHandler.mIconView = (ImageView)row.findViewById(R.id.enrolled_user_list_item_user_icon);

            row.setTag(dataHandler);

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The holder is read at click time, so the user ID is the one most recently
                    // bound to this row.
                    EnrolledUserViewListAdapter.DataHandler dataHandler1 = (EnrolledUserViewListAdapter.DataHandler) v.getTag();
                    Intent currentAttemptQuizActivity = new Intent(mCurrentActivity,
                            ViewUserProgressInCourseActivity.class);
                    currentAttemptQuizActivity.putExtra("courseID",mModuleID);
                    currentAttemptQuizActivity.putExtra("userID",dataHandler1.mUserID);
                    mCurrentActivity.startActivity(currentAttemptQuizActivity);

                }
            });


        } else {
            dataHandler = (EnrolledUserViewListAdapter.DataHandler) row.getTag();
        }

        UserDetails dataProvider = (UserDetails) this.getItem(position);
        dataHandler.mUserNameTextView.setText(dataProvider.mName);
        dataHandler.mUserID     = dataProvider.mID;

        // Mapped to three displays: NotStarted gives a red icon, Completed gives a green one, and
        // any other value shows In Progress with the plain user icon.
        BEUserCourseCompletedStatus currentUserCompletedStatus = BEUtils.getDownloadedCourseCompletedStatus(mCurrentActivity, dataHandler.mUserID, mModuleID);
        if ( currentUserCompletedStatus == BEUserCourseCompletedStatus.eBEUserCourseCompletedStatus_NotStarted)
        {
            dataHandler.mStartedStatusTextView.setText("Not Started");
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.user_red));
        }
        else if ( currentUserCompletedStatus == BEUserCourseCompletedStatus.eBEUserCourseCompletedStatus_Completed)
        {
            dataHandler.mStartedStatusTextView.setText("Completed");
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.user_green));
        }
        else {
            dataHandler.mStartedStatusTextView.setText("In Progress");
            dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.user));
        }
        return row;

    }

    static class DataHandler {
        TextView     mUserNameTextView;
        TextView     mStartedStatusTextView;
        int   mUserID;
        ImageView mIconView;
    }

}

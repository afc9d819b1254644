/*
 * Lists topics with a cross or green check icon showing whether the user has read all lectures of
 * each topic, and reports the ID of a tapped topic. Items are kept in the base ArrayAdapter and in
 * a parallel list that getItem reads. getView inflates or reuses a row and binds the topic name
 * and ID to its holder. On every bind it asks BEUtils for the read status under the stored user
 * ID. A row tap passes the bound topic ID to the response interface.
 */
package com.obbedor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.R;
import com.obbedor.database.TopicDetail;
import com.obbedor.services.BEUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProgressViewListAdapter extends ArrayAdapter{

	List list = new ArrayList();
	
	Activity mCurrentActivity = null;
	
	TopicAdapter_ResponseInterface mTopicAdapter_ResponseInterface = null;
	
	/**
	 * User whose reading progress decides each row's icon; passed to
	 * BEUtils.isAllLecturesOFTopicRead.
	 */
	int mUserID = 0;

	static class DataHandler
	{
		TextView mTopicNameTextView;
		ImageView mIconView;
		int mTopicID;
	}

	public UserProgressViewListAdapter(Context context, int textViewResourceId, Activity inActivity, int inUserID, TopicAdapter_ResponseInterface inTopicAdapter_ResponseInterface) {
		super(context, textViewResourceId);
		mCurrentActivity = inActivity;
		mUserID = inUserID;
		mTopicAdapter_ResponseInterface = inTopicAdapter_ResponseInterface;
	}

	public void add(Object object) {
		super.add(object);
		list.add(object);
	}


	public List getAllAdapterItems()
	{
		return list;
	}

	public int getcount() {
		return list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}



	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		DataHandler dataHandler;
		if (convertView == null) { 

			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.user_progress_in_course_list_item, parent, false);
			
			dataHandler = new DataHandler();
			dataHandler.mTopicNameTextView = (TextView) row.findViewById(R.id.user_progress_in_course_list_item_topic_title_text_box);
			dataHandler.mIconView = (ImageView) row.findViewById(R.id.user_progress_in_course_list_item_icon);
			row.setTag(dataHandler);
			// Reads the topic ID from the tag when clicked, so a recycled row reports the topic it
			// shows now.
			row.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View inView) {

					DataHandler dataHandler = (DataHandler) inView.getTag();
					mTopicAdapter_ResponseInterface.processOnTopicClicked(dataHandler.mTopicID);
				}
			});


			} else {
			dataHandler = (DataHandler) row.getTag();
		}
		
		
		TopicDetail dataProvider = (TopicDetail) this.getItem(position);
		
		dataHandler.mTopicNameTextView.setText(dataProvider.mName);
		dataHandler.mTopicID = dataProvider.mID;
		
		// The icon is set in both branches on every bind, so a recycled row never keeps the
		// previous topic's icon.
		if(!BEUtils.isAllLecturesOFTopicRead(mUserID, dataProvider.mID))
		{
			dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.cross));
		}
		else
		{
			dataHandler.mIconView.setImageDrawable(mCurrentActivity.getResources().getDrawable(R.drawable.check_green));
		}
		
		return row;
	}
}

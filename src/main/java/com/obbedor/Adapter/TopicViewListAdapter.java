/*
 * Lists topics by name and reports the ID of a tapped topic. Items, expected to be TopicDetail
 * objects, are kept in the base ArrayAdapter and in a parallel list that getItem reads. getView
 * inflates or reuses a row and binds the title and topic ID to the row's holder. The row's click
 * listener passes that ID to the response interface.
 */
package com.obbedor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbedor.R;
import com.obbedor.database.TopicDetail;

import java.util.ArrayList;
import java.util.List;

public class TopicViewListAdapter extends ArrayAdapter{

	/**
	 * Parallel copy of the items, filled only by add; getItem and getAllAdapterItems read from it.
	 */
	List list = new ArrayList();
	
	Activity mCurrentActivity = null;
	
	TopicAdapter_ResponseInterface mTopicAdapter_ResponseInterface = null;
	
	int mModuleID = 0;

	/**
	 * Row holder kept as the row's tag; mTopicID is rewritten on every bind, so a recycled row
	 * reports the topic it currently shows.
	 */
	static class DataHandler
	{
		TextView mTitleTextView;
		int mTopicID;
	}

	public TopicViewListAdapter(Context context, int textViewResourceId, Activity inActivity, int inModuleID, TopicAdapter_ResponseInterface inTopicAdapter_ResponseInterface) {
		super(context, textViewResourceId);
		mCurrentActivity = inActivity;
		mModuleID = inModuleID;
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

			row = inflater.inflate(R.layout.topic_view_list_item_new, parent, false);
			
			dataHandler = new DataHandler();
			dataHandler.mTitleTextView = (TextView) row.findViewById(R.id.topic_view_list_item_title_text_view);
			
			row.setTag(dataHandler);
			// The listener is attached once per inflated row and reads the ID from the tag at
			// click time, so it stays correct after the row is recycled.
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
		
		dataHandler.mTitleTextView.setText(dataProvider.mName);
		dataHandler.mTopicID = dataProvider.mID;
		return row;
	}
}

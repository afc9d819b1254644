/*
 * Shows one numbered circular button per question in a grid and reports which question was tapped.
 * Items are kept both in the base ArrayAdapter and in a parallel list that getItem reads. getView
 * inflates or reuses a row and stores a holder with the button and its position. It colours the
 * button yellow for an unattempted question and green for an attempted one. A tap reads the holder
 * from the button's tag and passes the zero-based index to the response interface given at
 * construction.
 */
package com.obbedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.obbedor.R;

import java.util.ArrayList;
import java.util.List;

public class  NavigationGridAdapter extends ArrayAdapter{
	
	/**
	 * Parallel copy of the items, kept in step by add and addAll; getItem and getAllAdapterItems
	 * read this list rather than the base adapter's storage.
	 */
	List list = new ArrayList();

	
	NavigationGridAdapter_ResponseInterface mNavigationGridAdapter_ResponseInterface = null;

	
	/**
	 * Row holder stored as the tag of both the row and its button, so a recycled row and a click
	 * can both find the button and its current index.
	 */
	static class DataHandler
	{
		
		Button mQuestionNumberButton;
		int mIndex;
	}

	public NavigationGridAdapter(Context context, int textViewResourceId, NavigationGridAdapter_ResponseInterface inNavigationGridAdapter_ResponseInterface) {
		super(context, textViewResourceId);
		mNavigationGridAdapter_ResponseInterface = inNavigationGridAdapter_ResponseInterface;
	}

	public void add(Object object) {
		super.add(object);
		list.add(object);
	}
	
	public void addAll(ArrayList<?> collection) {
		super.addAll(collection);
		list.addAll(collection);
	}
	
	public void clear() {
		list.clear();
		super.clear();
		notifyDataSetChanged();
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

			row = inflater.inflate(R.layout.navigation_grid_item, parent, false);

			dataHandler = new DataHandler();
			dataHandler.mQuestionNumberButton = (Button) row.findViewById(R.id.navigation_grid_item_button);
			// Position is zero-based while the label is one-based, so position 0 shows "1".
			dataHandler.mIndex = position;
			dataHandler.mQuestionNumberButton.setTag(dataHandler);
			dataHandler.mQuestionNumberButton.setText(String.valueOf(position + 1));
			row.setTag(dataHandler);
			
			dataHandler.mQuestionNumberButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View inView) {
					
					DataHandler dataHandler;
					dataHandler = (DataHandler)inView.getTag();
					mNavigationGridAdapter_ResponseInterface.processOnNavigationButtonClick(dataHandler.mIndex);

				}
			});


		} else {
			dataHandler = (DataHandler) row.getTag();
			// A recycled button takes the label and index of the position it now shows.
			dataHandler.mIndex = position;
			dataHandler.mQuestionNumberButton.setText(String.valueOf(position + 1));
		}
		
		
		// Items are expected to be NavigationGridAdapterItem objects; a null item leaves the
		// button's background unchanged.
		NavigationGridAdapterItem dataProvider = (NavigationGridAdapterItem) this.getItem(position);
		if(dataProvider != null)
		{
			if(!dataProvider.mIsQuestionAttempted)
			{
				dataHandler.mQuestionNumberButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.circular_yellow_button));
			}
			else
			{
				dataHandler.mQuestionNumberButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.circular_green_button));
			}
		}


		return row;
	}
}

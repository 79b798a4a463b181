/*
 * Shows search results on top of AbstractLocationAwareAdapter, reading and extending the inherited
 * mTravelItems list. Rows use the menu_screen_search layout with a headline, a category and, when
 * mShowDistance is set, a formatted distance. addItems appends a batch, notifies the list and then
 * calls updateBestProvider.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuScreenSearchLocationAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenSearchLocationAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	/**
	 * Returns a new list holding only the items whose hasLocation is true, in order; it is empty
	 * when none match.
	 */
	public List<TravelItem> getGeoTravelItems() {
		List<TravelItem> geoTravelItems = new ArrayList<TravelItem>(10);	
		if (mTravelItems!=null) {
			Iterator<TravelItem> travelItemIterator = mTravelItems.iterator();
			while(travelItemIterator.hasNext()) {
				TravelItem travelItem = travelItemIterator.next();
				if (travelItem.hasLocation()) {
	                	geoTravelItems.add(travelItem);
				}
			}
			return geoTravelItems;
		} else {
			return geoTravelItems;
		}
	}
	
	/**
	 * Get amount of TravelItems in the Adapter.
	 */
	@Override
	public int getCount() {
		return mTravelItems != null ? mTravelItems.size() : 0;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		LayoutInflater aInflater = LayoutInflater.from(getContext());
		
		// Convert views are reused, so every field that varies between items has to be set below
		// on each call.
		if (pConvertView == null) {
			pConvertView = aInflater.inflate(R.layout.menu_screen_search, pParent, false);
		}

		TravelItem aTravelItem = getItem(pPosition);

		((TextView) pConvertView.findViewById(R.id.menu_screen_search_header)).setText(aTravelItem.getHeadline());
		((TextView) pConvertView.findViewById(R.id.menu_screen_search_cat)).setText(aTravelItem.getCat());

		// only show if active
		if (mShowDistance) {
			TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_search_distance);
			// only set if location available, else hide
			if(aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}

		return pConvertView;
	}

	/**
	 * A null or empty batch changes nothing and triggers neither a notification nor a provider
	 * update.
	 */
	public void addItems(List<TravelItem> pNew) {
		if (pNew != null && !pNew.isEmpty()) {
			mTravelItems.addAll(pNew);
			Log.d("Search", "properties: addItems " + pNew.size());
			notifyDataSetChanged();
			// Runs only after a non-empty batch has been appended and the list notified.
			updateBestProvider();
		}
	}
}

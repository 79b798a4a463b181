package com.wellatix.android.guide.fragments;

import android.support.v4.app.ListFragment;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Result list pane of the tablet search screen (SearchFragmentActivity).
 */
public class SearchResultList extends ListFragment {

	/**
	 * Called by the map pane (TravelMenuOnlineMap_Fragment) for the item chosen on the map.
	 */
	public void showDetail(final TravelItem pTravelItem) {
	}
}

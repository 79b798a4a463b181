package com.wellatix.android.guide.fragments;

import android.support.v4.app.ListFragment;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * List pane of the tablet watchlist screen (WatchlistFragmentActivity); the fragment variant of
 * WatchlistActivity.
 */
public class Watchlist_Fragment extends ListFragment {

	/**
	 * Called by the map pane (TravelMenuOnlineMap_Fragment) for the item chosen on the map.
	 */
	public void showDetail(final TravelItem pTravelItem) {
	}
}

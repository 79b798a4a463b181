package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Tablet watchlist screen: Watchlist_Fragment beside a detail or map pane (layout
 * tabletsplitview); reads the extra tlc.displaycontext.
 */
public class WatchlistFragmentActivity extends TravelMenuFragmentActivity {

	@Override
	protected Fragment newListPane() {
		return new Watchlist_Fragment();
	}
}

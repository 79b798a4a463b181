package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

/**
 * Detail screen of one travel item (extras tlc.travelitem and tlc.title), with a footer of
 * actions: phone, email, navigation, booking website and adding to the watchlist.
 */
public class TravelDetailActivity extends SherlockActivity {

	protected TravelItem mTravelItem;
	protected WatchlistRepository mWatchlistHandler;

	protected void initFooter() {
	}

	public void initDetailFooter() {
	}

	public boolean isOnline() {
		return false;
	}

	protected void showImpressionView(int pImageResourceId) {
	}

	protected void showImpressionView(String pImageName) {
	}

	protected void showPhone() {
	}

	protected void showEmail() {
	}

	protected void showNavigation() {
	}

	protected void showBookingWebsite(String pUrl) {
	}

	protected void addToWatchlist() {
	}
}

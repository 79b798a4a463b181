package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockMapActivity;

/**
 * Tour screen on the online (Google) map; TourActivityOffline is its osmdroid twin.
 */
public class TourActivity extends SherlockMapActivity {

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}

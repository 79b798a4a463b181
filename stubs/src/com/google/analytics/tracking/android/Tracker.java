/*
 * Stand-in for Google Analytics SDK v2 (com.google.analytics.tracking.android): records the
 * screen views sent, in memory. Nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each screen view sent, in order.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private final List<String> mSentViews = Collections.synchronizedList(new ArrayList<String>());

	Tracker() {
	}

	public void sendView(final String pAppScreen) {
		Log.d(TAG, "sendView " + pAppScreen);
		mSentViews.add(pAppScreen);
	}

	/**
	 * The screen names sent so far, oldest first.
	 */
	public List<String> getSentViews() {
		return new ArrayList<String>(mSentViews);
	}
}

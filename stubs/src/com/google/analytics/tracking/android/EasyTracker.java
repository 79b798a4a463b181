/*
 * Stand-in for Google Analytics SDK v2 (com.google.analytics.tracking.android): hands out one
 * Tracker that records what is sent, in memory. Nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Holds the app's context and its one Tracker.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private Context mContext;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the application context of pContext.
	 */
	public void setContext(final Context pContext) {
		mContext = pContext.getApplicationContext();
	}

	public static Tracker getTracker() {
		return TRACKER;
	}
}

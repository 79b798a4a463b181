/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay that listens to
 * the LocationManager and keeps the last fix. It draws no position and reads no compass.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's position on a MapView. enableMyLocation registers for updates from every enabled
 * provider; the runnables given to runOnFirstFix run once the first fix arrives.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private static final String TAG = "MyLocationOverlay";

	private final Context mContext;
	private final MapView mMapView;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private Location mLastFix;
	private boolean mCompassEnabled;

	public MyLocationOverlay(final Context pContext, final MapView pMapView) {
		mContext = pContext;
		mMapView = pMapView;
	}

	/**
	 * Registers for location updates from every enabled provider; returns true when at least one
	 * provider accepted the registration.
	 */
	public boolean enableMyLocation() {
		final LocationManager aLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager == null) {
			return false;
		}
		boolean aRegistered = false;
		for (String aProvider : aLocationManager.getProviders(true)) {
			try {
				aLocationManager.requestLocationUpdates(aProvider, 1000L, 0f, this);
				aRegistered = true;
			} catch (SecurityException e) {
				Log.d(TAG, "no permission for provider " + aProvider);
			}
		}
		return aRegistered;
	}

	public void disableMyLocation() {
		final LocationManager aLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager != null) {
			aLocationManager.removeUpdates(this);
		}
	}

	/**
	 * Records that the compass is wanted; no sensor is read. Returns true.
	 */
	public boolean enableCompass() {
		mCompassEnabled = true;
		return true;
	}

	public void disableCompass() {
		mCompassEnabled = false;
	}

	/**
	 * The last fix as a GeoPoint, or null before the first fix.
	 */
	public GeoPoint getMyLocation() {
		if (mLastFix == null) {
			return null;
		}
		return new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
	}

	/**
	 * Runs pRunnable now when a fix is known (returns true), otherwise when the first fix arrives
	 * (returns false).
	 */
	public boolean runOnFirstFix(final Runnable pRunnable) {
		if (mLastFix != null) {
			pRunnable.run();
			return true;
		}
		mFirstFixRunnables.add(pRunnable);
		return false;
	}

	@Override
	public void onLocationChanged(final Location pLocation) {
		mLastFix = pLocation;
		mMapView.postInvalidate();
		final List<Runnable> aRunnables = new ArrayList<Runnable>(mFirstFixRunnables);
		mFirstFixRunnables.clear();
		for (Runnable aRunnable : aRunnables) {
			aRunnable.run();
		}
	}
}

package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the travel item lists that know the distance of each item from the user. init computes
 * the distances at once; later location fixes recompute them, re-sort the list (when sorting by
 * distance is on), switch the distance texts on and tell the callback activity through its
 * updateTitle(Location) method, if it has one.
 */
public abstract class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> implements LocationListener {

	private static final String TAG = "AbstractLocationAwareAdapter";

	/** minimum time between location updates, in milliseconds */
	private static final long MIN_UPDATE_TIME = 10000;

	/** minimum distance between location updates, in metres */
	private static final float MIN_UPDATE_DISTANCE = 10;

	/**
	 * Items with a location first, nearest first; items without one keep their order at the end.
	 */
	private static final Comparator<TravelItem> DISTANCE_COMPARE = new Comparator<TravelItem>() {

		@Override
		public int compare(TravelItem pFirst, TravelItem pSecond) {
			if (pFirst.hasLocation() != pSecond.hasLocation()) {
				return pFirst.hasLocation() ? -1 : 1;
			}
			if (!pFirst.hasLocation()) {
				return 0;
			}
			return pFirst.getDistanceInMetre() < pSecond.getDistanceInMetre() ? -1
					: (pFirst.getDistanceInMetre() == pSecond.getDistanceInMetre() ? 0 : 1);
		}
	};

	/** the list the adapter shows; the same list object ArrayAdapter works on */
	protected List<TravelItem> mTravelItems;

	/** rows show the distance texts only once a real position is known */
	protected boolean mShowDistance;

	protected boolean highlightFirstItem;

	private boolean mSortByDistance;

	private Activity mCallback;

	private LocationManager mLocationManager;

	private String mBestProvider;

	/** the last real position, null while none is known */
	private Location mLastLocation;

	private boolean mUpdatesRequested;

	/**
	 * @param pObjects
	 *            the items; null counts as an empty list
	 */
	public AbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		this(pContext, pTextViewResourceId, pObjects != null ? pObjects : new ArrayList<TravelItem>(), true);
	}

	/**
	 * Hands one non-null list to both ArrayAdapter and mTravelItems; the flag only tells this
	 * constructor apart from the public one.
	 */
	private AbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,
			boolean pNotNull) {
		super(pContext, pTextViewResourceId, pObjects);
		mTravelItems = pObjects;
	}

	public void highlightFirstItem(boolean pHighlight) {
		highlightFirstItem = pHighlight;
	}

	/**
	 * @param pCallback
	 *            the activity whose updateTitle(Location) is called on each location fix; may be
	 *            null
	 */
	public void setCallback(Activity pCallback) {
		mCallback = pCallback;
	}

	public void setSortByDistance(boolean pSortByDistance) {
		mSortByDistance = pSortByDistance;
	}

	public List<TravelItem> getmTravelItems() {
		return mTravelItems;
	}

	@Override
	public int getCount() {
		return mTravelItems.size();
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return mTravelItems.get(pPosition);
	}

	/**
	 * Computes the distances from the last known position of the best provider and sorts right
	 * away, so the caller may trim the list after this call. Without a known position the
	 * distances stay 0, which the near-me list reports as a failed location. Then listens for
	 * location updates on the main looper. May be called from a worker thread.
	 */
	public void init(LocationManager pLocationManager) {
		mLocationManager = pLocationManager;
		mBestProvider = findBestProvider();
		Location aLocation = findLastKnownLocation();
		if (aLocation != null) {
			mLastLocation = aLocation;
			mShowDistance = true;
			updateDistances(aLocation);
		}
		Log.d(TAG, "init with provider " + mBestProvider + ", location known: " + (aLocation != null));

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
		enableLocationUpdates();
	}

	public void enableLocationUpdates() {
		if (mLocationManager == null || mBestProvider == null) {
			return;
		}
		try {
			mLocationManager.requestLocationUpdates(mBestProvider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this,
					Looper.getMainLooper());
			mUpdatesRequested = true;
		} catch (RuntimeException ex) {
			Log.e(TAG, "failed to request location updates from " + mBestProvider, ex);
		}
	}

	public void disableLocationUpdates() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		mUpdatesRequested = false;
	}

	/**
	 * Picks the best enabled provider again, moves the updates to it, and gives all items (also
	 * ones added since init) their distance from the latest known position.
	 */
	protected void updateBestProvider() {
		if (mLocationManager == null) {
			return;
		}
		String aProvider = findBestProvider();
		if (mUpdatesRequested && (aProvider == null || !aProvider.equals(mBestProvider))) {
			disableLocationUpdates();
			mBestProvider = aProvider;
			enableLocationUpdates();
		} else {
			mBestProvider = aProvider;
		}

		Location aLocation = mLastLocation != null ? mLastLocation : findLastKnownLocation();
		if (aLocation != null) {
			mLastLocation = aLocation;
			mShowDistance = true;
			updateDistances(aLocation);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		mLastLocation = pLocation;
		updateDistances(pLocation);
		mShowDistance = true;
		notifyDataSetChanged();
		updateCallbackTitle(pLocation);
	}

	@Override
	public void onProviderEnabled(String pProvider) {
		updateBestProvider();
	}

	@Override
	public void onProviderDisabled(String pProvider) {
		updateBestProvider();
	}

	@Override
	public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
	}

	private String findBestProvider() {
		try {
			return mLocationManager.getBestProvider(new Criteria(), true);
		} catch (RuntimeException ex) {
			Log.e(TAG, "failed to find a location provider", ex);
			return null;
		}
	}

	private Location findLastKnownLocation() {
		if (mBestProvider == null) {
			return null;
		}
		try {
			return mLocationManager.getLastKnownLocation(mBestProvider);
		} catch (RuntimeException ex) {
			Log.e(TAG, "failed to read the last known location of " + mBestProvider, ex);
			return null;
		}
	}

	private void updateDistances(Location pLocation) {
		LocationHelper.calculateDistance(mTravelItems, pLocation);
		if (mSortByDistance) {
			Collections.sort(mTravelItems, DISTANCE_COMPARE);
		}
	}

	/**
	 * The callers are unrelated activity classes that each declare a public
	 * updateTitle(Location); an activity without it is left alone.
	 */
	private void updateCallbackTitle(Location pLocation) {
		if (mCallback == null) {
			return;
		}
		try {
			Method aMethod = mCallback.getClass().getMethod("updateTitle", Location.class);
			aMethod.invoke(mCallback, pLocation);
		} catch (NoSuchMethodException ex) {
			Log.d(TAG, mCallback.getClass().getName() + " shows no location in its title");
		} catch (Exception ex) {
			Log.e(TAG, "failed to update the title of " + mCallback.getClass().getName(), ex);
		}
	}
}

/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality), in the app's
 * fork: the AR activity. Camera, sensors and the camera-space renderer are not rebuilt; the
 * screen is a plain list of the markers with a zoom bar, and it follows the location.
 */
package com.jwetherell.augmented_reality.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

/**
 * Shows the markers of ARData as a list; touching one calls markerTouched. Moving the zoom bar
 * calls updateDataOnZoom. While started, location updates from every enabled provider go to
 * onLocationChanged, which stores them in ARData.
 */
public class AugmentedReality extends Activity implements LocationListener {

	private static final String TAG = "AugmentedReality";

	public static boolean showRadar = true;
	public static boolean showZoomBar = true;

	protected static LinearLayout zoomLayout = null;

	private ArrayAdapter<Marker> mMarkerAdapter;

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		mMarkerAdapter = new ArrayAdapter<Marker>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
				final TextView aView = (TextView) super.getView(pPosition, pConvertView, pParent);
				final Marker aMarker = getItem(pPosition);
				aView.setText(aMarker.getName());
				aView.setTextColor(aMarker.getColor());
				return aView;
			}
		};
		final ListView aMarkerList = new ListView(this);
		aMarkerList.setAdapter(mMarkerAdapter);
		aMarkerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
				markerTouched(mMarkerAdapter.getItem(pPosition));
			}
		});

		final SeekBar aZoomBar = new SeekBar(this);
		aZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final SeekBar pSeekBar, final int pProgress, final boolean pFromUser) {
				if (pFromUser) {
					updateDataOnZoom();
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar pSeekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar pSeekBar) {
			}
		});
		zoomLayout = new LinearLayout(this);
		zoomLayout.addView(aZoomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		zoomLayout.setVisibility(showZoomBar ? View.VISIBLE : View.GONE);

		final FrameLayout aRoot = new FrameLayout(this);
		aRoot.addView(aMarkerList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		aRoot.addView(zoomLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(aRoot);
	}

	/**
	 * Takes the newest last known location into ARData and registers for updates.
	 */
	@Override
	public void onStart() {
		super.onStart();
		final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager == null) {
			return;
		}
		Location aNewest = null;
		for (String aProvider : aLocationManager.getProviders(true)) {
			try {
				final Location aLast = aLocationManager.getLastKnownLocation(aProvider);
				if (aLast != null && (aNewest == null || aLast.getTime() > aNewest.getTime())) {
					aNewest = aLast;
				}
				aLocationManager.requestLocationUpdates(aProvider, 1000L, 0f, this);
			} catch (SecurityException e) {
				Log.d(TAG, "no permission for provider " + aProvider);
			}
		}
		if (aNewest != null) {
			ARData.setCurrentLocation(aNewest);
		}
	}

	/**
	 * Shows the markers ARData holds now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMarkerAdapter.clear();
		mMarkerAdapter.addAll(ARData.getMarkers());
	}

	@Override
	protected void onStop() {
		final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager != null) {
			aLocationManager.removeUpdates(this);
		}
		super.onStop();
	}

	@Override
	public void onLocationChanged(final Location pLocation) {
		ARData.setCurrentLocation(pLocation);
	}

	/**
	 * Called when the user touches pMarker.
	 */
	protected void markerTouched(final Marker pMarker) {
		Log.d(TAG, "marker touched: " + pMarker.getName());
	}

	/**
	 * Called when the user moves the zoom bar.
	 */
	protected void updateDataOnZoom() {
		Log.d(TAG, "zoom changed");
	}
}

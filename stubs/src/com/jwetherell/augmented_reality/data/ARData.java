/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality), in the app's
 * fork: the data shared by the AR screens, kept in memory.
 */
package com.jwetherell.augmented_reality.data;

import android.location.Location;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The markers to show and the current location. Until a fix arrives the location is 0/0.
 */
public abstract class ARData {

	private static final List<Marker> mMarkers = new ArrayList<Marker>();
	private static Location mCurrentLocation = new Location("ARData");

	public static synchronized Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public static synchronized void setCurrentLocation(final Location pLocation) {
		mCurrentLocation = pLocation;
	}

	public static synchronized void addMarkers(final Collection<Marker> pMarkers) {
		mMarkers.addAll(pMarkers);
	}

	public static synchronized void clearMarkerList() {
		mMarkers.clear();
	}

	/**
	 * A copy of the markers, in the order they were added.
	 */
	public static synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}
}

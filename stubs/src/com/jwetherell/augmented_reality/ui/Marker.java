/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality), in the app's
 * fork: a point of interest shown by the AR activity. It is not drawn in camera space.
 */
package com.jwetherell.augmented_reality.ui;

import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * A named point with a colour and the travel item it stands for (null when none).
 */
public class Marker {

	private final String mName;
	private final Location mLocation;
	private final int mColor;
	private final TravelItem mTravelItem;

	public Marker(final String pName, final double pLatitude, final double pLongitude, final double pAltitude,
			final int pColor, final TravelItem pTravelItem) {
		mName = pName;
		mLocation = new Location("Marker");
		mLocation.setLatitude(pLatitude);
		mLocation.setLongitude(pLongitude);
		mLocation.setAltitude(pAltitude);
		mColor = pColor;
		mTravelItem = pTravelItem;
	}

	public String getName() {
		return mName;
	}

	public Location getLocation() {
		return mLocation;
	}

	public int getColor() {
		return mColor;
	}

	public TravelItem getmTravelItem() {
		return mTravelItem;
	}
}

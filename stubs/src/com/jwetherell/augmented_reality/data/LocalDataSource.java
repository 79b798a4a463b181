/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality), in the app's
 * fork: makes markers from the app's travel items.
 */
package com.jwetherell.augmented_reality.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.jwetherell.augmented_reality.ui.Marker;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker per travel item that has coordinates, named by the item's headline.
 */
public class LocalDataSource {

	private static final int MARKER_COLOR = Color.rgb(0x00, 0x66, 0xCC);

	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public LocalDataSource(final Resources pResources, final List<TravelItem> pTravelItems, final Context pContext) {
		for (TravelItem aTravelItem : pTravelItems) {
			if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
				mMarkers.add(new Marker(aTravelItem.getHeadline(), aTravelItem.getLatitude(), aTravelItem.getLongitude(), 0,
						MARKER_COLOR, aTravelItem));
			}
		}
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}
}

package com.wellatix.android.guide.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * Google map overlay for a whole route given as a list of points.
 */
public class RouteFullPathOverlay extends Overlay {

	private final List<GeoPoint> mPoints;

	public RouteFullPathOverlay(final List<GeoPoint> pPoints) {
		mPoints = pPoints;
	}
}

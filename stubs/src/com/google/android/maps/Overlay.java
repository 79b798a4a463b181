/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay on a MapView. It
 * draws nothing.
 */
package com.google.android.maps;

/**
 * Something laid over a MapView. The MapView offers each tap to its overlays, topmost first.
 */
public abstract class Overlay {

	/**
	 * Handles a tap at pPoint; returns true when the tap is consumed. The default consumes none.
	 */
	public boolean onTap(final GeoPoint pPoint, final MapView pMapView) {
		return false;
	}
}

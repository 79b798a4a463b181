/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay on a MapView. The
 * base class draws nothing; subclasses draw through draw(Canvas, MapView, boolean).
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something laid over a MapView. The MapView draws its overlays bottom first and offers each tap
 * to them, topmost first.
 */
public abstract class Overlay {

	/**
	 * Draws the overlay on the map; called once with pShadow true and once with pShadow false on
	 * every draw of the MapView. The default draws nothing.
	 */
	public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
	}

	/**
	 * Handles a tap at pPoint; returns true when the tap is consumed. The default consumes none.
	 */
	public boolean onTap(final GeoPoint pPoint, final MapView pMapView) {
		return false;
	}
}

/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): converts between points and
 * the pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between geographical points and pixels on the MapView that made it.
 */
public interface Projection {

	/**
	 * Pixel position of pIn on the map view, stored in pOut (or in a new Point when pOut is null).
	 */
	Point toPixels(GeoPoint pIn, Point pOut);

	/**
	 * Geographical point under the pixel (pX, pY) of the map view.
	 */
	GeoPoint fromPixels(int pX, int pY);
}

/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms a MapView.
 * Changes take effect at once, without animation.
 */
package com.google.android.maps;

/**
 * Controller of one MapView's centre and zoom.
 */
public class MapController {

	private final MapView mMapView;

	MapController(final MapView pMapView) {
		mMapView = pMapView;
	}

	/**
	 * Sets the zoom level, kept within 1 to 21; returns the level set.
	 */
	public int setZoom(final int pZoomLevel) {
		return mMapView.setZoom(pZoomLevel);
	}

	/**
	 * Centres the map on pPoint.
	 */
	public void animateTo(final GeoPoint pPoint) {
		mMapView.setCenter(pPoint);
	}

	/**
	 * Zooms so that the given span (microdegrees) fits the view; the centre stays.
	 */
	public void zoomToSpan(final int pLatSpanE6, final int pLonSpanE6) {
		mMapView.zoomToSpan(pLatSpanE6, pLonSpanE6);
	}
}

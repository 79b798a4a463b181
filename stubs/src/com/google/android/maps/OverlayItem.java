/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): one item of an
 * ItemizedOverlay, keeping its point, texts and marker.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * An item at a point with a title, a snippet and an optional own marker.
 */
public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private Drawable mMarker;

	public OverlayItem(final GeoPoint pPoint, final String pTitle, final String pSnippet) {
		mPoint = pPoint;
		mTitle = pTitle;
		mSnippet = pSnippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * Sets the item's own marker; its bounds place it relative to the item's point.
	 */
	public void setMarker(final Drawable pMarker) {
		mMarker = pMarker;
	}

	/**
	 * The item's own marker, or null when the overlay's default marker applies. The state bits are
	 * not used.
	 */
	public Drawable getMarker(final int pStateBitset) {
		return mMarker;
	}
}

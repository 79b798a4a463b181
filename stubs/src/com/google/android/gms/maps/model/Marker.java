/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a marker added to
 * a GoogleMap. It is not drawn.
 */
package com.google.android.gms.maps.model;

/**
 * A marker with a position, a title and an icon, made by GoogleMap.addMarker.
 */
public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;
	private final Runnable mShowInfoWindow;

	/**
	 * Made by GoogleMap.addMarker; pShowInfoWindow shows this marker's info window on that map.
	 */
	public Marker(final MarkerOptions pOptions, final Runnable pShowInfoWindow) {
		mPosition = pOptions.getPosition();
		mTitle = pOptions.getTitle();
		mIcon = pOptions.getIcon();
		mShowInfoWindow = pShowInfoWindow;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Shows this marker's info window on its map, in place of any other one.
	 */
	public void showInfoWindow() {
		mShowInfoWindow.run();
	}
}

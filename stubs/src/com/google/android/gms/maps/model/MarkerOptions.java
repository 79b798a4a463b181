/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): the settings of a
 * marker to add.
 */
package com.google.android.gms.maps.model;

/**
 * Position, title and icon of a marker to add to a GoogleMap; each setter returns this.
 */
public final class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(final LatLng pPosition) {
		mPosition = pPosition;
		return this;
	}

	public MarkerOptions title(final String pTitle) {
		mTitle = pTitle;
		return this;
	}

	/**
	 * Sets the icon; null keeps the default icon.
	 */
	public MarkerOptions icon(final BitmapDescriptor pIcon) {
		mIcon = pIcon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}

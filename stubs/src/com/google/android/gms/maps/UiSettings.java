/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the user-interface
 * settings of a GoogleMap, kept and not shown.
 */
package com.google.android.gms.maps;

/**
 * Switches for the map's compass and zoom controls.
 */
public final class UiSettings {

	private boolean mCompassEnabled = true;
	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(final boolean pEnabled) {
		mCompassEnabled = pEnabled;
	}

	public void setZoomControlsEnabled(final boolean pEnabled) {
		mZoomControlsEnabled = pEnabled;
	}
}

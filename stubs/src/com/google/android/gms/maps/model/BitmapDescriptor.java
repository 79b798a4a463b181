/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): names the image of
 * a marker.
 */
package com.google.android.gms.maps.model;

/**
 * The image of a marker, given by a drawable resource id.
 */
public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(final int pResourceId) {
		mResourceId = pResourceId;
	}
}

/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): makes
 * BitmapDescriptors.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * An image from the drawable resource pResourceId.
	 */
	public static BitmapDescriptor fromResource(final int pResourceId) {
		return new BitmapDescriptor(pResourceId);
	}
}

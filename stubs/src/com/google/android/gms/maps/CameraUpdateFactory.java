/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): makes CameraUpdates.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves for GoogleMap.moveCamera and animateCamera.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Moves the camera to pTarget and keeps the zoom.
	 */
	public static CameraUpdate newLatLng(final LatLng pTarget) {
		return new CameraUpdate(pTarget, Float.NaN, null, 0);
	}

	public static CameraUpdate newLatLngZoom(final LatLng pTarget, final float pZoom) {
		return new CameraUpdate(pTarget, pZoom, null, 0);
	}

	/**
	 * Fits pBounds into the map view, pPadding pixels in from each edge. The map view must have
	 * been laid out when the update is applied.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds pBounds, final int pPadding) {
		return new CameraUpdate(null, Float.NaN, pBounds, pPadding);
	}
}

/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): where the camera
 * of a GoogleMap points.
 */
package com.google.android.gms.maps.model;

/**
 * Target and zoom of a map's camera.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(final LatLng pTarget, final float pZoom) {
		target = pTarget;
		zoom = pZoom;
	}
}

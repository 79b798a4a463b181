/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a camera move, made by
 * CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Either a new target (with a new zoom, or NaN to keep the zoom) or a box to fit into the map
 * view with a padding in pixels.
 */
public final class CameraUpdate {

	final LatLng mTarget;
	final float mZoom;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(final LatLng pTarget, final float pZoom, final LatLngBounds pBounds, final int pPadding) {
		mTarget = pTarget;
		mZoom = pZoom;
		mBounds = pBounds;
		mPadding = pPadding;
	}
}

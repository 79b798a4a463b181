/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a point in
 * degrees.
 */
package com.google.android.gms.maps.model;

/**
 * A geographical point in degrees. The latitude is kept within -90 to 90 and the longitude is
 * wrapped into -180 to 180.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(final double pLatitude, final double pLongitude) {
		latitude = Math.max(-90.0, Math.min(90.0, pLatitude));
		if (pLongitude >= -180.0 && pLongitude < 180.0) {
			longitude = pLongitude;
		} else {
			longitude = ((pLongitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}

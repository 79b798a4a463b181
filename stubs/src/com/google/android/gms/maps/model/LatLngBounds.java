/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model): a box of
 * latitudes and longitudes.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude box given by its south-west and north-east corners.
 */
public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(final LatLng pSouthwest, final LatLng pNortheast) {
		southwest = pSouthwest;
		northeast = pNortheast;
	}

	/**
	 * The middle of the box; a box that crosses the 180th meridian is handled.
	 */
	public LatLng getCenter() {
		final double aLatitude = (southwest.latitude + northeast.latitude) / 2.0;
		double aEast = northeast.longitude;
		if (aEast < southwest.longitude) {
			aEast += 360.0;
		}
		return new LatLng(aLatitude, (southwest.longitude + aEast) / 2.0);
	}

	/**
	 * Builds the smallest box that holds every included point.
	 */
	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder include(final LatLng pPoint) {
			mSouth = Math.min(mSouth, pPoint.latitude);
			mNorth = Math.max(mNorth, pPoint.latitude);
			mWest = Math.min(mWest, pPoint.longitude);
			mEast = Math.max(mEast, pPoint.longitude);
			return this;
		}

		/**
		 * Throws IllegalStateException when no point was included.
		 */
		public LatLngBounds build() {
			if (mSouth > mNorth) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}

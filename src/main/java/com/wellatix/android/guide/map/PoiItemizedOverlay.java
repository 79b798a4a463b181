package com.wellatix.android.guide.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Overlay which displays all the Point Of Interests on the Map
 * 
 * 
 */
public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private List<TravelItem> mPois;
	private Context c;

	/**
	 * OverlayItem which holds and displays the Poi's
	 * 
	 * @param defaultMarker
	 *            default Icon to be displayed when no special Icon is found in
	 *            the res-dir
	 * @param mapView
	 * @param pPois
	 *            the List of POI's which are to be displayed
	 */
	public PoiItemizedOverlay(Drawable defaultMarker, MapView mapView,
			List<TravelItem> pPois) {
		// The default marker is anchored at its bottom centre so the pin tip sits on the point.
		super(boundCenterBottom(defaultMarker), mapView);

		c = mapView.getContext();

		mPois = pPois;
		// populate() calls size() and createItem(), so mPois must be set before it.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		TravelItem aTravelItem = mPois.get(i);
		Drawable aMarker = null;
		// Without its drawable the item keeps the overlay's default marker.
		if (aTravelItem.getFilename() != null && c.getResources().getIdentifier(
				"pinn_" + aTravelItem.getFilename(), "drawable", c.getPackageName()) != 0) {
			Log.d("OverlayItem", "OverlayItem pinn_" + aTravelItem.getFilename());
			aMarker = c.getResources().getDrawable(
					c.getResources().getIdentifier(
							"pinn_" + aTravelItem.getFilename(), "drawable",
							c.getPackageName()));

			// Anchors the per-item pin at its bottom centre, like the default marker.
			boundCenterBottom(aMarker);

		}
		// Degrees are scaled to microdegrees, e.g. 48.137154 becomes 48137154; the cast truncates
		// toward zero.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude() * 1E6),
				(int) (aTravelItem.getLongitude() * 1E6));

		OverlayItem aOverlayItem = null;
		// The distance is appended only when it is both formatted and non-zero; otherwise the
		// snippet is the category alone.
		if (aTravelItem.getDistanceFormatted() != null && aTravelItem.getDistanceInMetre()!=0) {
			aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(),
					aTravelItem.getCat() + "\t"	+ aTravelItem.getDistanceFormatted());
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		} else {
			aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(),
					aTravelItem.getCat());
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		}

		return aOverlayItem;
	}

	@Override
	public int size() {
		return mPois.size();
	}

	@Override
	protected boolean onBalloonTap(int index) {

		TravelItem aTravelItem = mPois.get(index);
		Intent aIntent = null;
		try {
			// A failure here is only printed, and the tap then opens nothing.
			aIntent = DisplayController.handle(c, aTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (aIntent == null) {
			return true;
		}
		// the headline of the tapped item is passed on as the title
		aIntent.putExtra("tlc.title", aTravelItem.getHeadline());

		try {
			c.startActivity(aIntent);
		} catch (Exception e) {
			// retry with the activity class placed in this package, then in the sibling "ttg" package
			try {
				// Keeps the simple class name with its leading dot, e.g. ".Foo" from "a.b.Foo".
				String classNameforIntent = aIntent.getComponent()
						.getClassName().substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(c.getPackageName(), c.getPackageName()
						+ classNameforIntent);
				c.startActivity(aIntent);
			} catch (Exception e1) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName().substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				// Swaps the last package segment for "ttg", e.g. "a.b.c" gives "a.b.ttg.Foo".
				aIntent.setClassName(c.getPackageName(), c.getPackageName()
						.substring(
								0,
								c.getPackageName().lastIndexOf('.') + 1)
						+ "ttg" + classNameforIntent);
				c.startActivity(aIntent);
			}
		}

		return true;
	}

	public void zoomToAll() {

		Log.d("MAPVIEW", "zoomToAll");
		GeoPoint geoPointItem;
		int maxLat, minLat, maxLon, minLon;
		int lat;
		int lon;
		// Start the bounds at the opposite extremes so the first point sets all four.
		maxLat = maxLon = Integer.MIN_VALUE;
		minLat = minLon = Integer.MAX_VALUE;

		for (int i = 0; i < size(); i++) {
			// Rebuilds each item only to read its point.
			geoPointItem = createItem(i).getPoint();
			lat = geoPointItem.getLatitudeE6();
			lon = geoPointItem.getLongitudeE6();
			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}
		// For an empty list the bounds stay at their start values.
		mc.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
		// Centres the map on the midpoint of the bounding box.
		mc.animateTo(new GeoPoint(((maxLat + minLat) / 2), (maxLon + minLon) / 2));
	}
}

/*
 * Shows a list of travel items as map markers with balloons, and opens a detail screen when a
 * balloon is tapped. The constructor turns each TravelItem into an OverlayItem through createItem,
 * in list order, so an item's index equals the list index that onBalloonTap uses later.
 * boundToHotspot places each marker image relative to its geographic point. zoomToAll centres the
 * map over the bounding box of every item's point at a chosen zoom.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	/**
	 * Source list: item i of the overlay is built from element i, and taps index back into this
	 * list.
	 */
	protected List<TravelItem> mPois;
	/**
	 * Context of the map view, used for drawable lookups and for starting the detail activity.
	 */
	private Context c;

	public PoiItemizedOverlay(final Context context, final Drawable defaultMarker, final MapView mapView, final List<TravelItem> pPois,
			final ResourceProxy rproxy) {
		super(context, defaultMarker, mapView, rproxy);
		c = mapView.getContext();
		this.mPois = pPois;
		for (int i = 0; i < this.mPois.size(); i++) {
			super.addItem(createItem(i));
		}
		populate();
	}

	@Override
	protected synchronized Drawable boundToHotspot(final Drawable marker, final HotspotPlace hotspot) {
		Rect rect = new Rect();
		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		// Starts as a box of the marker's intrinsic size with its top-left corner at the anchor
		// point; the offset below moves it so the chosen spot of the image sits on the point.
		rect.set(0, 0, 0 + markerWidth, 0 + markerHeight);

		// A null hotspot falls back to BOTTOM_CENTER; a 20x30 marker then gets bounds
		// (-10,-30)-(10,0), so the bottom middle of the pin touches the location.
		HotspotPlace place = (hotspot == null) ? HotspotPlace.BOTTOM_CENTER : hotspot;
		switch (place) {
		case CENTER:
			rect.offset(-markerWidth / 2, -markerHeight / 2);
			break;
		case BOTTOM_CENTER:
			rect.offset(-markerWidth / 2, -markerHeight);
			break;
		case TOP_CENTER:
			rect.offset(-markerWidth / 2, 0);
			break;
		case RIGHT_CENTER:
			rect.offset(-markerWidth, -markerHeight / 2);
			break;
		case LEFT_CENTER:
			rect.offset(0, -markerHeight / 2);
			break;
		case UPPER_RIGHT_CORNER:
			rect.offset(-markerWidth, 0);
			break;
		case LOWER_RIGHT_CORNER:
			rect.offset(-markerWidth, -markerHeight);
			break;
		case UPPER_LEFT_CORNER:
			rect.offset(0, 0);
			break;
		case LOWER_LEFT_CORNER:
			rect.offset(0, -markerHeight);
			break;
		}

		marker.setBounds(rect);
		return marker;
	}

	@Override
	protected OverlayItem createItem(final int i) {
		OverlayItem aOverlayItem;
		TravelItem aTravelItem = mPois.get(i);

		String aCatStrig = aTravelItem.getCat();
		// Any category containing "_intro" becomes an empty snippet.
		if (aCatStrig != null && aCatStrig.indexOf("_intro") != -1) {
			aCatStrig = "";
		}
		Drawable aMarker = null;
		if (aTravelItem.getFilename() != null) {
			// getIdentifier returns 0 when no drawable of that name exists, so the "pinn_off_"
			// variant is tried first and the plain "pinn_" one is used only if the first is
			// missing.
			int aRessource = c.getResources().getIdentifier("pinn_off_" + aTravelItem.getFilename(), "drawable", c.getPackageName());
			if (aRessource == -1 || aRessource == 0) {
				aRessource = c.getResources().getIdentifier("pinn_" + aTravelItem.getFilename(), "drawable", c.getPackageName());
			}
			Log.d("OverlayItem", "OverlayItem pinn_" + aTravelItem.getFilename());
			// Without either drawable the item keeps the overlay's default marker.
			aMarker = aRessource == 0 ? null : c.getResources().getDrawable(aRessource);
		}
		// Degrees become integer microdegrees, truncated by the cast: 12.5 gives 12500000.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude() * 1E6), (int) (aTravelItem.getLongitude() * 1E6));

		// The distance is appended after a tab only when its text exists and the metre value is
		// non-zero.
		if ((aTravelItem.getDistanceFormatted() != null) && (aTravelItem.getDistanceInMetre() != 0)) {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline() + "\t" + aTravelItem.getDistanceFormatted(), aCatStrig, aGeoPoint);
		} else {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline(), aCatStrig, aGeoPoint);
		}
		if (aMarker != null) {
			aOverlayItem.setMarker(aMarker);
		}

		return aOverlayItem;
	}

	@Override
	public int size() {
		// A null list counts as zero items.
		return (mPois != null ? mPois.size() : 0);
	}

	@Override
	protected boolean onBalloonTap(final int index) {
		// The index is taken as a list position, which holds because items were added in list
		// order.
		TravelItem aTravelItem = mPois.get(index);
		Intent aIntent = new Intent(c, TravelDetailActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		aIntent.putExtra("tlc.title", aTravelItem.getCat());

		// If the activity cannot be started, two fallbacks retry with the same simple class name
		// under other packages.
		try {
			c.startActivity(aIntent);
		} catch (Exception e) {
			try {
				// The substring keeps the leading dot, as in ".TravelDetailActivity", and is
				// appended to the context's package, so package "com.a.b" gives
				// "com.a.b.TravelDetailActivity".
				String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(c.getPackageName(), c.getPackageName() + classNameforIntent);
				c.startActivity(aIntent);
			} catch (Exception e2) {
				String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				// The second fallback replaces the last package segment with "ttg": package
				// "com.a.b" gives "com.a.ttg.TravelDetailActivity". An exception from this last
				// attempt propagates to the caller.
				aIntent.setClassName(c.getPackageName(), c.getPackageName().substring(0, c.getPackageName().lastIndexOf('.') + 1) + "ttg"
						+ classNameforIntent);
				c.startActivity(aIntent);
			}
		}
		// Reports the tap as handled.
		return true;
	}

	public void zoomToAll(int zoom) {
		Log.d("MAPVIEW", "zoomToAll with min zoom: " + zoom);
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		// Each item is rebuilt with createItem only to read its point, so the marker lookups run
		// again for every item.
		for (int i = 0; i < this.size(); i++) {
			final OverlayItem itemPoi = createItem(i);
			final GeoPoint geoPointItem = itemPoi.getPoint();
			final int lat = geoPointItem.getLatitudeE6();
			final int lon = geoPointItem.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}

		// A zoom of zero or less falls back to level 8.
		final int _zoom = zoom > 0 ? zoom : 8;

		mc.setZoom(_zoom);
		// Centres on the integer midpoint of the box; latitudes 48000000 and 50000000 give
		// 49000000. With no items, the sentinel values sum to -1, which halves to 0, so the centre
		// becomes (0, 0).
		mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
	}
}

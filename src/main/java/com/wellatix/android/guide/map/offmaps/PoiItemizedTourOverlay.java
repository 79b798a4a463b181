/*
 * Draws a list of travel items as plain map markers, without balloons or tap handling, and can
 * centre the map over all of them. The constructor only stores the list and calls populate, which
 * builds the items through size and createItem, so the list must be set before that call. Marker
 * images, snippets and titles follow the same rules as in PoiItemizedOverlay. boundToHotspot
 * anchors each image to its point the same way.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;

public class PoiItemizedTourOverlay extends ItemizedOverlay<OverlayItem> {
	protected List<TravelItem> mPois;
	/**
	 * Context of the map view, used to look up marker drawables.
	 */
	private Context c;
	/**
	 * Controller of the map view, kept so zoomToAll can set the zoom and centre.
	 */
	final MapController mc;

	public PoiItemizedTourOverlay(final Context context, final Drawable defaultMarker, final MapView mapView, final List<TravelItem> pPois,
			final ResourceProxy rproxy) {
		super(defaultMarker, rproxy);
		mc = mapView.getController();
		c = mapView.getContext();
		// Assigned before populate, because populate reads size and createItem, and both of them
		// use this list.
		this.mPois = pPois;
		populate();
	}

	@Override
	protected synchronized Drawable boundToHotspot(final Drawable marker, final HotspotPlace hotspot) {
		Rect rect = new Rect();
		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		rect.set(0, 0, 0 + markerWidth, 0 + markerHeight);

		// A null hotspot means BOTTOM_CENTER; a 24x40 marker then gets bounds (-12,-40)-(12,0),
		// which puts the pin tip at the location.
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
		// A category containing "_intro" is shown as an empty snippet.
		if (aCatStrig != null && aCatStrig.indexOf("_intro") != -1) {
			aCatStrig = "";
		}
		Drawable aMarker = null;
		if (aTravelItem.getFilename() != null) {
			// A result of 0 from getIdentifier means no such drawable, which triggers the fallback
			// to the "pinn_" name.
			int aRessource = c.getResources().getIdentifier("pinn_off_" + aTravelItem.getFilename(), "drawable", c.getPackageName());
			if (aRessource == -1 || aRessource == 0) {
				aRessource = c.getResources().getIdentifier("pinn_" + aTravelItem.getFilename(), "drawable", c.getPackageName());
			}
			Log.d("OverlayItem", "OverlayItem pinn_" + aTravelItem.getFilename());
			// Without either drawable the item keeps the overlay's default marker.
			aMarker = aRessource == 0 ? null : c.getResources().getDrawable(aRessource);
		}
		// Converted to integer microdegrees with truncation, so -3.25 degrees becomes -3250000.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude() * 1E6), (int) (aTravelItem.getLongitude() * 1E6));

		// The title gets a tab and the formatted distance only when the text is present and the
		// metre value is non-zero.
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

	public void zoomToAll(int zoom) {
		Log.d("MAPVIEW", "zoomToAll with min zoom: " + zoom);
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		// Each item is rebuilt by createItem to obtain its point.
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

		// A zoom of zero or less uses level 8.
		final int _zoom = zoom > 0 ? zoom : 8;

		mc.setZoom(_zoom);
		// Integer midpoint of the box. An empty list leaves MAX_VALUE and MIN_VALUE, whose sum of
		// -1 halves to 0, so the map centres on (0, 0).
		mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
	}

	/**
	 * Snapping to items is not supported by this overlay.
	 */
	@Override
	public boolean onSnapToItem(final int x, final int y, final Point snapPoint, final IMapView mapView) {
		return false;
	}
}

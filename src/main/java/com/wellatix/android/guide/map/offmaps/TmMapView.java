package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.MapView;

/**
 * osmdroid map view of the offline map screens, with 256 pixel tiles and a zoom range that the
 * screens set from their offline map.
 */
public class TmMapView extends MapView {

	/**
	 * @param pHostClassName class name of the screen that shows the map
	 */
	public TmMapView(final Context pContext, final String pHostClassName) {
		super(pContext, 256);
	}

	public void setCustomZoomLevels(final int pMinZoom, final int pMaxZoom) {
		setMinZoomLevel(pMinZoom);
		setMaxZoomLevel(pMaxZoom);
	}
}

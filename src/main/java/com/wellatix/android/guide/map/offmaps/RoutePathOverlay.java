package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

/**
 * Path overlay that draws a route on the offline map in the given colour.
 */
public class RoutePathOverlay extends PathOverlay {

	public RoutePathOverlay(final int pColor, final Context pContext) {
		super(pColor, pContext);
	}
}

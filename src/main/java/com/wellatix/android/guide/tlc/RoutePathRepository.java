package com.wellatix.android.guide.tlc;

import android.content.res.Resources;

import com.wellatix.android.guide.R;

/**
 * The guide's full route, drawn as a path on the maps.
 */
public class RoutePathRepository {

	/**
	 * @return the points of the route in order, each "latitude,longitude" in degrees (string-array
	 *         resource full_route)
	 */
	public static String[] getFullRoute(Resources pResources) {
		return pResources.getStringArray(R.array.full_route);
	}
}

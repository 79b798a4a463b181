package com.wellatix.android.guide.tlc;

import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The guide's full route, drawn as a path on the maps.
 */
public class RoutePathRepository {

	private static final String TAG = "RoutePathRepository";

	/**
	 * @return the points of the route in order, each "latitude,longitude" in degrees: the
	 *         non-empty lines of the raw resource full_route. A read failure is logged and ends
	 *         the route where it happened.
	 */
	public static String[] getFullRoute(Resources pResources) {
		final List<String> aEntries = new ArrayList<String>();
		BufferedReader aReader = null;
		try {
			aReader = new BufferedReader(new InputStreamReader(pResources.openRawResource(R.raw.full_route), "UTF-8"));
			String aLine;
			while ((aLine = aReader.readLine()) != null) {
				if (aLine.trim().length() > 0) {
					aEntries.add(aLine.trim());
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "failed to read the route", e);
		} finally {
			if (aReader != null) {
				try {
					aReader.close();
				} catch (IOException e) {
					Log.d(TAG, "failed to close the route");
				}
			}
		}
		return aEntries.toArray(new String[aEntries.size()]);
	}
}

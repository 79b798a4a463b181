/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): the activity base class that
 * hosts a MapView. It manages no map service.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Activity that hosts a MapView. Subclasses report whether they show route information.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Tells whether the activity displays any kind of route information.
	 */
	protected abstract boolean isRouteDisplayed();
}

package com.wellatix.android.guide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Lets the user rate the app (screen type menu_screen_rate): opens the app's page in the store app
 * (market://details?id=&lt;package&gt;) and closes.
 */
public class RateThisApp extends Activity {

	private static final String TAG = "RateThisApp";

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException ex) {
			Log.d(TAG, "no store app: " + ex);
		}
		finish();
	}
}

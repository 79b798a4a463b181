package com.wellatix.android.guide;

import android.app.Activity;

/**
 * Lets the user rate the app (screen type menu_screen_rate).
 */
public class RateThisApp extends Activity {
}

package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Weather screen of the destination (extras tlc.title and tlc.displaycontext).
 */
public class WetterActivity extends SherlockActivity {
}

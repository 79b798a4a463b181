package com.wellatix.android.guide.gttg;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Loads a travel guide by its code, typed in by the user (extras tlc.title and
 * tlc.displaycontext).
 */
public class DestinationInputActivity extends SherlockActivity {
}

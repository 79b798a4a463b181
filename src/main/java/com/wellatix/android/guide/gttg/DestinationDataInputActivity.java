package com.wellatix.android.guide.gttg;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Loads a travel guide chosen by data the user types in (extras tlc.title and
 * tlc.displaycontext).
 */
public class DestinationDataInputActivity extends SherlockActivity {
}

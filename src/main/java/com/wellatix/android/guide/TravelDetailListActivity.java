package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Detail list screen (screen type detaillistscreen) of one travel item (extras tlc.title and
 * tlc.travelitem).
 */
public class TravelDetailListActivity extends SherlockListActivity {
}

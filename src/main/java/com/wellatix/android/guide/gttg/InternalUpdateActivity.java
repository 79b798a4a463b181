package com.wellatix.android.guide.gttg;

import com.wellatix.android.guide.TravelDetailActivity;

/**
 * Update check screen (screen type menu_screen_update): the detail of the update item (extras
 * tlc.title, tlc.travelitem and tlc.displaycontext).
 */
public class InternalUpdateActivity extends TravelDetailActivity {
}

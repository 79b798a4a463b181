package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the plan image of a travel item (extra tlc.travelitem).
 */
public class PlanActivity extends SherlockActivity {
}

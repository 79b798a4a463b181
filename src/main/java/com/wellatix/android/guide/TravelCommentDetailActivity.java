package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Detail of one user comment (extras tlc.travelitem and tlc.title).
 */
public class TravelCommentDetailActivity extends SherlockActivity {
}

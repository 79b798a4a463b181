package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Creates a new entry of the user's own guide (My Guide).
 */
public class MyGuideNewActivity extends SherlockActivity {
}

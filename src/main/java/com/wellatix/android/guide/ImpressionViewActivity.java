package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows one picture: the drawable of extra imp.resourceid, or the file named by extra ImageName.
 */
public class ImpressionViewActivity extends SherlockActivity {
}

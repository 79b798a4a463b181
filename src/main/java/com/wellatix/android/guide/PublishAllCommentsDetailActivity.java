package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Lets the user choose the comments and pictures of all own comments to publish at once.
 */
public class PublishAllCommentsDetailActivity extends SherlockActivity {
}

package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Text input screen: edits the text of extra tlc.edit.text under the title tlc.edit.headline and
 * returns it as extra text.
 */
public class GetTextActivity extends SherlockActivity {
}

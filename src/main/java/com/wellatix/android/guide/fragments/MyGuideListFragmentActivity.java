package com.wellatix.android.guide.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * Tablet my-guide screen: MyGuideListFragment beside a detail pane (layout tabletsplitview); reads
 * the extras tlc.title and tlc.displaycontext.
 */
public class MyGuideListFragmentActivity extends FragmentActivity {
}

package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Tablet my-guide screen: MyGuideListFragment beside a detail or map pane (layout
 * tabletsplitview); reads the extras tlc.title and tlc.displaycontext.
 */
public class MyGuideListFragmentActivity extends TravelMenuFragmentActivity {

	@Override
	protected Fragment newListPane() {
		return new MyGuideListFragment();
	}
}

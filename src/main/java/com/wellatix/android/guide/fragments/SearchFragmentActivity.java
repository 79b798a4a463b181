package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Tablet search screen: SearchResultList beside a detail or map pane (layout tabletsplitview). It
 * receives SearchActivity's intent unchanged.
 */
public class SearchFragmentActivity extends TravelMenuFragmentActivity {

	@Override
	protected Fragment newListPane() {
		return new SearchResultList();
	}
}

package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Offline near-me map in the detail pane of the tablet around-radius screen; the fragment variant
 * of NearMeMapActivityOffline, reading the same extras from the given intent.
 */
public class AroundRadiusOfflineMapFragment extends Fragment {

	private Intent mIntent;
	private TravelItem mClickedItem;

	public static AroundRadiusOfflineMapFragment newInstance(final Intent pIntent, final TravelItem pClickedItem) {
		AroundRadiusOfflineMapFragment aFragment = new AroundRadiusOfflineMapFragment();
		aFragment.mIntent = pIntent;
		aFragment.mClickedItem = pClickedItem;
		return aFragment;
	}

	public void setIntent(final Intent pIntent) {
		mIntent = pIntent;
	}
}

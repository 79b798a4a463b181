package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Online near-me map in the detail pane of the tablet around-radius screen; the fragment variant
 * of NearMeMapActivity, reading the same extras from the given intent.
 */
public class AroundRadiusOnlineMapFragment extends Fragment {

	private Intent mIntent;
	private TravelItem mClickedItem;

	public static AroundRadiusOnlineMapFragment newInstance(final Intent pIntent, final TravelItem pClickedItem) {
		AroundRadiusOnlineMapFragment aFragment = new AroundRadiusOnlineMapFragment();
		aFragment.mIntent = pIntent;
		aFragment.mClickedItem = pClickedItem;
		return aFragment;
	}
}

package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Placeholder for the detail pane of the tablet split screens while no item is chosen.
 */
public class TravelMenuDetailDummy extends Fragment {

	public static TravelMenuDetailDummy newInstance() {
		return new TravelMenuDetailDummy();
	}

	public TravelMenuDetailDummy() {
	}
}

package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wellatix.android.guide.tlc.DisplayContext;

/**
 * Detail pane of the tablet split screens: shows the screen that the given intent would open.
 */
public class TravelMenuDetailFragment extends Fragment {

	private Intent mIntent;
	private DisplayContext mDisplayContext;
	private boolean mDialog;

	public static TravelMenuDetailFragment newInstance(final Intent pIntent, final DisplayContext pDisplayContext, final boolean pDialog) {
		TravelMenuDetailFragment aFragment = new TravelMenuDetailFragment();
		aFragment.mIntent = pIntent;
		aFragment.mDisplayContext = pDisplayContext;
		aFragment.mDialog = pDialog;
		return aFragment;
	}
}

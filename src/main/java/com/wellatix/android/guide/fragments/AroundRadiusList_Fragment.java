package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

/**
 * List pane of the tablet around-radius screen (AroundRadiusFragmentActivity); the fragment
 * variant of AroundRadiusActivity.
 */
public class AroundRadiusList_Fragment extends ListFragment {

	public static Fragment newInstance() {
		return new AroundRadiusList_Fragment();
	}
}

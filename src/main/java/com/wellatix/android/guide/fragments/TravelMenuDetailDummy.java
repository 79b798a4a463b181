package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;

/**
 * Placeholder for the detail pane of the tablet split screens while no item is chosen: a hint to
 * choose an entry in the list.
 */
public class TravelMenuDetailDummy extends Fragment {

	public static TravelMenuDetailDummy newInstance() {
		return new TravelMenuDetailDummy();
	}

	public TravelMenuDetailDummy() {
	}

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		TextView aHint = new TextView(getActivity());
		aHint.setGravity(Gravity.CENTER);
		aHint.setText(R.string.tablet_detail_none);
		return aHint;
	}
}

package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;

/**
 * A list pane of the tablet split screens on the layout main, whose progress text stands in for a
 * list that stays empty.
 */
abstract class ListPaneFragment extends ListFragment {

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		return pInflater.inflate(R.layout.main, pContainer, false);
	}

	/**
	 * Hides the progress bar and shows pText in its place.
	 */
	void showEmpty(final int pText) {
		((ProgressBar) getActivity().findViewById(android.R.id.progress)).setVisibility(View.GONE);
		TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
		aTextView.setPadding(10, 10, 10, 10);
		aTextView.setBackgroundResource(R.drawable.view_item_bg);
		aTextView.setText(pText);
	}
}

/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a support-library
 * fragment holding a GoogleMap. Its view is a plain frame; no map is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment whose view is the map's view; getMap gives the map once that view exists.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		final FrameLayout aView = new FrameLayout(getActivity());
		mMap = new GoogleMap(aView);
		return aView;
	}

	/**
	 * The map, or null before the fragment's view is created.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}

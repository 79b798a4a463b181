package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Offline (osmdroid) map pane of the tablet menu screen; the twin of TravelMenuOnlineMap_Fragment
 * with the same arguments.
 */
public class TravelMenuOfflineMap_Fragment extends Fragment {

	private TravelItem mPoiContent;
	private List<TravelItem> mTravelItemList;
	private TravelItem mItemToZoom;

	public static TravelMenuOfflineMap_Fragment newInstance(final TravelItem pPoiContent, final List<TravelItem> pTravelItemList,
			final TravelItem pItemToZoom) {
		TravelMenuOfflineMap_Fragment aFragment = new TravelMenuOfflineMap_Fragment();
		aFragment.mPoiContent = pPoiContent;
		aFragment.mTravelItemList = pTravelItemList;
		aFragment.mItemToZoom = pItemToZoom;
		return aFragment;
	}

	/**
	 * Called by the list pane for a tapped item that has a location.
	 */
	public void showPoint(final TravelItem pItem) {
	}
}

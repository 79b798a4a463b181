package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline (osmdroid) map pane of the tablet split screens; the twin of
 * TravelMenuOnlineMap_Fragment with the same arguments: the pins of a list of items, else of the
 * groups of a content item (the given one, else the activity's tlc.travelitem), on the guide's
 * offline map. showPoint centres on an item and shows its balloon; a tapped balloon shows the item
 * through the list pane's showDetail.
 */
public class TravelMenuOfflineMap_Fragment extends PoiMapFragmentOffline {

	private static final String ARG_POI_CONTENT = "tlc.poicontent";
	private static final String ARG_ITEMS = "tlc.items";
	private static final String ARG_ITEM_TO_ZOOM = "tlc.itemtozoom";

	public static TravelMenuOfflineMap_Fragment newInstance(final TravelItem pPoiContent, final List<TravelItem> pTravelItemList,
			final TravelItem pItemToZoom) {
		TravelMenuOfflineMap_Fragment aFragment = new TravelMenuOfflineMap_Fragment();
		Bundle aArguments = new Bundle();
		aArguments.putSerializable(ARG_POI_CONTENT, pPoiContent);
		aArguments.putSerializable(ARG_ITEMS, pTravelItemList != null ? new ArrayList<TravelItem>(pTravelItemList) : null);
		aArguments.putSerializable(ARG_ITEM_TO_ZOOM, pItemToZoom);
		aFragment.setArguments(aArguments);
		return aFragment;
	}

	/**
	 * Called by the list pane for a tapped item that has a location.
	 */
	public void showPoint(final TravelItem pItem) {
		showPin(pItem);
	}

	@SuppressWarnings("unchecked")
	@Override
	List<List<TravelItem>> loadGroups() {
		Serializable aItems = getArguments().getSerializable(ARG_ITEMS);
		if (aItems != null) {
			List<List<TravelItem>> aGroups = new ArrayList<List<TravelItem>>();
			aGroups.add((List<TravelItem>) aItems);
			return aGroups;
		}
		TravelItem aPoiContent = (TravelItem) getArguments().getSerializable(ARG_POI_CONTENT);
		return aPoiContent != null ? PoiMapFragmentOnline.loadGroups(this, aPoiContent) : super.loadGroups();
	}

	/**
	 * A list's items keep their own icons, so they get the pin pinn_&lt;icon&gt;.
	 */
	@Override
	String pinName(final TravelItem pFirst) {
		return getArguments().getSerializable(ARG_ITEMS) != null ? "pinn_" + pFirst.getIcon() : pFirst.getIcon();
	}

	@Override
	TravelItem focusItem() {
		return (TravelItem) getArguments().getSerializable(ARG_ITEM_TO_ZOOM);
	}

	/**
	 * The list pane is the menu's list or one of its kin (watchlist, my guide) or the search
	 * results.
	 */
	@Override
	boolean onBalloonTap(final TravelItem pItem) {
		Fragment aList = getFragmentManager().findFragmentById(R.id.listview);
		if (aList instanceof SearchResultList) {
			((SearchResultList) aList).showDetail(pItem);
		} else {
			((TravelMenuList_Fragment) aList).showDetail(pItem);
		}
		return true;
	}
}

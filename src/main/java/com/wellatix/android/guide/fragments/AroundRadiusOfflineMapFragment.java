package com.wellatix.android.guide.fragments;

import android.content.Intent;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Offline near-me map in the detail pane of the tablet around-radius screen; the fragment variant
 * of NearMeMapActivityOffline, reading the same extras from the given intent: the pins of
 * AroundRadiusOnlineMapFragment's groups on the guide's offline map. The clicked item shows its
 * balloon; a tapped balloon shows the item through the list pane.
 */
public class AroundRadiusOfflineMapFragment extends PoiMapFragmentOffline {

	private static final String ARG_INTENT = "tlc.intent";
	private static final String ARG_CLICKED_ITEM = "tlc.clickeditem";

	public static AroundRadiusOfflineMapFragment newInstance(final Intent pIntent, final TravelItem pClickedItem) {
		AroundRadiusOfflineMapFragment aFragment = new AroundRadiusOfflineMapFragment();
		aFragment.setArguments(AroundRadiusOnlineMapFragment.arguments(pIntent, pClickedItem));
		return aFragment;
	}

	/**
	 * Replaces the intent given to newInstance; only before the fragment is added.
	 */
	public void setIntent(final Intent pIntent) {
		getArguments().putParcelable(ARG_INTENT, pIntent);
	}

	@Override
	List<List<TravelItem>> loadGroups() {
		return AroundRadiusOnlineMapFragment.loadNearMeGroups(this, (Intent) getArguments().getParcelable(ARG_INTENT));
	}

	@Override
	String pinName(final TravelItem pFirst) {
		return "pinn_" + pFirst.getFromForPinn();
	}

	@Override
	TravelItem focusItem() {
		return (TravelItem) getArguments().getSerializable(ARG_CLICKED_ITEM);
	}

	@Override
	boolean onBalloonTap(final TravelItem pItem) {
		((AroundRadiusList_Fragment) getFragmentManager().findFragmentById(R.id.listview)).showDetail(pItem);
		return true;
	}
}

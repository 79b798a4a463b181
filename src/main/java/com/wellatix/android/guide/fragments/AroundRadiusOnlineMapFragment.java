package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Online near-me map in the detail pane of the tablet around-radius screen; the fragment variant
 * of NearMeMapActivity, reading the same extras from the given intent (FooterHelper.showNearMeMap):
 * the pins of each content entry "&lt;content&gt;%&lt;icon&gt;" of tlc.travelitem, taken from the
 * extras List0 … List&lt;Anzahl-1&gt; or, with "all", from the contents themselves. The clicked
 * item shows its balloon; a tapped balloon shows the item through the list pane.
 */
public class AroundRadiusOnlineMapFragment extends PoiMapFragmentOnline {

	private static final String TAG = "AroundRadiusOnlineMap";

	private static final String ARG_INTENT = "tlc.intent";
	private static final String ARG_CLICKED_ITEM = "tlc.clickeditem";

	public static AroundRadiusOnlineMapFragment newInstance(final Intent pIntent, final TravelItem pClickedItem) {
		AroundRadiusOnlineMapFragment aFragment = new AroundRadiusOnlineMapFragment();
		aFragment.setArguments(arguments(pIntent, pClickedItem));
		return aFragment;
	}

	static Bundle arguments(final Intent pIntent, final TravelItem pClickedItem) {
		Bundle aArguments = new Bundle();
		aArguments.putParcelable(ARG_INTENT, pIntent);
		aArguments.putSerializable(ARG_CLICKED_ITEM, pClickedItem);
		return aArguments;
	}

	@Override
	List<List<TravelItem>> loadGroups() {
		return loadNearMeGroups(this, (Intent) getArguments().getParcelable(ARG_INTENT));
	}

	/**
	 * The near-me items of pIntent grouped by their content, in the order of the content entries.
	 */
	static List<List<TravelItem>> loadNearMeGroups(final Fragment pFragment, final Intent pIntent) {
		TravelItem aPoiContent = (TravelItem) pIntent.getSerializableExtra("tlc.travelitem");
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		if (pIntent.getBooleanExtra("all", false)) {
			for (String aEntry : aPoiContent.getContents()) {
				String aName = aEntry.substring(0, aEntry.indexOf("%"));
				int aResourceId = SearchItems.getResourceIdentifier(pFragment.getResources(), aName, pFragment.getActivity().getPackageName());
				if (aResourceId == 0) {
					continue;
				}
				try {
					for (TravelItem aItem : TravelContentRepository.readContent(pFragment.getResources(), aResourceId,
							aEntry.substring(aEntry.indexOf("%") + 1, aEntry.lastIndexOf("."))).getTravelItems()) {
						if (aItem.isAround()) {
							aItem.setFromForPinn(aName);
							aItems.add(aItem);
						}
					}
				} catch (Exception aEx) {
					Log.e(TAG, "failed to read the content " + aName, aEx);
				}
			}
		} else {
			for (int i = 0; i < pIntent.getIntExtra("Anzahl", 0); i++) {
				aItems.add((TravelItem) pIntent.getSerializableExtra("List" + i));
			}
		}
		List<List<TravelItem>> aGroups = new ArrayList<List<TravelItem>>();
		for (String aEntry : aPoiContent.getContents()) {
			List<TravelItem> aGroup = new ArrayList<TravelItem>();
			for (TravelItem aItem : aItems) {
				if (aEntry.startsWith(aItem.getFromForPinn() + "%")) {
					aGroup.add(aItem);
				}
			}
			aGroups.add(aGroup);
		}
		return aGroups;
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
	void onBalloonTap(final TravelItem pItem) {
		((AroundRadiusList_Fragment) getFragmentManager().findFragmentById(R.id.listview)).showDetail(pItem);
	}
}

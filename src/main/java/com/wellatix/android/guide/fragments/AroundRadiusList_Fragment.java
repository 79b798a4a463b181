package com.wellatix.android.guide.fragments;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * List pane of the tablet around-radius screen (AroundRadiusFragmentActivity); the fragment
 * variant of AroundRadiusActivity: the items around the user from the contents
 * "&lt;content&gt;%&lt;icon&gt;" of the activity's tlc.travelitem, nearest first and at most
 * max_show_Around of them. The near-me map of them fills the detail pane
 * (FooterHelper.showNearMeMap); a tapped row shows its balloon there, and a tapped balloon shows
 * the item's detail through showDetail.
 */
public class AroundRadiusList_Fragment extends ListPaneFragment implements ImageReceivedCallback {

	private static final String TAG = "AroundRadiusList_Fragment";

	private TravelItem mAround;
	private AbstractLocationAwareAdapter mListAdapter;
	private int mToShow;
	private boolean mShowNotAll = true;

	public static Fragment newInstance() {
		return new AroundRadiusList_Fragment();
	}

	@Override
	public void onActivityCreated(final Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		mAround = (TravelItem) getActivity().getIntent().getSerializableExtra("tlc.travelitem");
		getActivity().setTitle(R.string.m_desc_around);
		// a count that is no number shows all items
		try {
			mToShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (NumberFormatException aEx) {
			mShowNotAll = false;
		}
		getActivity().setProgressBarIndeterminateVisibility(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, loadAround(), AroundRadiusList_Fragment.this, "  ");
				mListAdapter.setSortByDistance(true);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initList();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	/**
	 * The items marked as around of each content, tagged with their content's name.
	 */
	private List<TravelItem> loadAround() {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		for (String aEntry : mAround.getContents()) {
			String aName = aEntry.substring(0, aEntry.indexOf("%"));
			if (SearchItems.getResourceIdentifier(getResources(), aName, getActivity().getPackageName()) == 0) {
				continue;
			}
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),
						aName.toLowerCase() + ".tlc", aEntry.substring(aEntry.indexOf("%") + 1, aEntry.lastIndexOf(".")));
				if (aTravelContent.getTravelItems() != null) {
					for (TravelItem aItem : aTravelContent.getTravelItems()) {
						if (aItem.isAround()) {
							aItem.setFromForPinn(aName);
							aItems.add(aItem);
						}
					}
				}
			} catch (Exception aEx) {
				Log.e(TAG, "failed to load around resource " + aName, aEx);
			}
		}
		return aItems;
	}

	/**
	 * Sorts by distance, keeps the nearest items and shows them, and their map in the detail pane.
	 */
	private void initList() {
		mListAdapter.init((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
		if (mShowNotAll) {
			while (mListAdapter.getCount() > mToShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
			}
		}
		AdAdapterForAbstractLocationAwareAdapter aListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(), 0, null, mListAdapter);
		aListAdapterAd.setCallback(getActivity());
		setListAdapter(aListAdapterAd);
		getListView().setFastScrollEnabled(true);
		if (mListAdapter.getCount() == 0) {
			showEmpty(R.string.watchlist_none);
			return;
		}
		// a distance of 0 to the nearest item means that no position is known
		if (mListAdapter.getItem(0).getDistanceInMetre() == 0) {
			Toast.makeText(getActivity(), R.string.error_location_occurred, Toast.LENGTH_SHORT).show();
		}
		showMap(null);
	}

	/**
	 * The near-me map of the listed items in the detail pane, with the balloon of pClickedItem
	 * (null: none).
	 */
	private void showMap(final TravelItem pClickedItem) {
		// no filter: every content is shown
		FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !mShowNotAll, new boolean[0], new Vector<Integer>(), pClickedItem);
	}

	@Override
	public void onListItemClick(final ListView pListView, final View pView, final int pPosition, final long pId) {
		showMap((TravelItem) pListView.getItemAtPosition(pPosition));
	}

	/**
	 * Shows the item in the detail pane when it opens the detail screen, else opens its screen.
	 * Called by the map pane for a tapped balloon.
	 */
	public void showDetail(final TravelItem pTravelItem) {
		TravelMenuDetailFragment.show(getActivity(), pTravelItem, pTravelItem.getCat());
	}

	@Override
	public void onImageReceived(final ImageDisplayer pDisplayer) {
		getActivity().runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(final Exception pException) {
		Log.d(TAG, "image could not be loaded: " + pException);
	}
}

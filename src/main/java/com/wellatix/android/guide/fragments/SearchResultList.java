package com.wellatix.android.guide.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Result list pane of the tablet search screen (SearchFragmentActivity), the split-view variant of
 * SearchActivity: ACTION_SEARCH lists the items of every searchable content whose headline,
 * category or description holds the query, then shows those with a location on the map pane;
 * ACTION_VIEW (a chosen suggestion) shows that item. A tapped row shows its item in the detail
 * pane.
 */
public class SearchResultList extends ListPaneFragment {

	private static final String TAG = "SearchResultList";

	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private Thread mSearchThread;

	@Override
	public void onActivityCreated(final Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		getActivity().setTitle(R.string.search_label);
		Intent aIntent = getActivity().getIntent();
		if (Intent.ACTION_VIEW.equals(aIntent.getAction())) {
			getActivity().findViewById(android.R.id.empty).setVisibility(View.GONE);
			showDetail(SearchItems.getInstance().getSelection(aIntent.getDataString()));
		} else if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
			search(aIntent.getStringExtra(SearchManager.QUERY));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSearchThread != null) {
			mSearchThread.interrupt();
		}
	}

	/**
	 * Searches on a worker thread; the matches of each content go to the list as they are found.
	 */
	private void search(final String pQuery) {
		final String aHeader = getString(R.string.search_results, pQuery);
		mSearchResultsAdapter = new MenuScreenSearchAdapter(getActivity());
		setListAdapter(mSearchResultsAdapter);
		((TextView) getActivity().findViewById(R.id.progresstext)).setText(R.string.p_data_search);
		getActivity().setProgressBarIndeterminateVisibility(true);
		mSearchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String aQuery = pQuery.toLowerCase();
				try {
					for (String aResourceName : SearchItems.getInstance().checkSearchable(getResources())) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),
								aResourceName + ".tlc", aResourceName);
						final List<TravelItem> aMatches = new ArrayList<TravelItem>();
						if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
							for (TravelItem aTravelItem : aTravelContent.getTravelItems()) {
								if (matches(aTravelItem.getHeadline(), aQuery) || matches(aTravelItem.getCat(), aQuery)
										|| matches(aTravelItem.getDescription(), aQuery)) {
									aMatches.add(aTravelItem);
								}
							}
						}
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSearchResultsAdapter.addItems(aMatches);
							}
						});
					}
				} catch (Exception aEx) {
					Log.e(TAG, "failed to search in resources", aEx);
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResults(aHeader);
					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	private static boolean matches(final String pSource, final String pQuery) {
		return pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1;
	}

	private void showResults(final String pHeader) {
		getActivity().setProgressBarIndeterminateVisibility(false);
		getActivity().setTitle(pHeader + " " + mSearchResultsAdapter.getCount());
		if (mSearchResultsAdapter.getCount() == 0) {
			showEmpty(R.string.search_notfound);
		}
		((TravelMenuFragmentActivity) getActivity()).showMapPane(mSearchResultsAdapter.getTravelItems());
	}

	@Override
	public void onListItemClick(final ListView pListView, final View pView, final int pPosition, final long pId) {
		showDetail((TravelItem) pListView.getItemAtPosition(pPosition));
	}

	/**
	 * Shows the item in the detail pane when it opens the detail screen, else opens its screen.
	 * Also called by the map pane (TravelMenuOnlineMap_Fragment) for the item chosen on the map.
	 */
	public void showDetail(final TravelItem pTravelItem) {
		TravelMenuDetailFragment.show(getActivity(), pTravelItem, getString(R.string.search_label));
	}
}

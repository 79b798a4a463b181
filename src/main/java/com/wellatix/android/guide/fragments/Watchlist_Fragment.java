/*
 * Shows the stored watchlist as the list pane of a tablet split screen, on top of
 * TravelMenuList_Fragment's list handling. initAdapter reads the items from WatchlistRepository
 * into a MenuScreen3Adapter. initList adds a delete header, lets the superclass build the list and
 * gives the items to the activity's showMapPane. The delete dialog removes the checked items
 * through the same repository, then replaces this fragment with a new one.
 */
package com.wellatix.android.guide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * List pane of the tablet watchlist screen (WatchlistFragmentActivity); the fragment variant of
 * WatchlistActivity on the list pane TravelMenuList_Fragment: the watched items, a header button
 * that deletes chosen ones, and the map of those with a location in the detail pane.
 */
public class Watchlist_Fragment extends TravelMenuList_Fragment {

	/**
	 * Set in initAdapter and used again by showDelFavs.
	 */
	private WatchlistRepository mWatchlistHandler;

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mTitle = getString(R.string.m_desc_watchlist);
		getActivity().setTitle(mTitle);
	}

	@Override
	public void initAdapter() {
		mWatchlistHandler = new WatchlistRepository(getActivity());
		List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
		// A missing watchlist becomes an empty one, so the adapter and the empty-list message
		// below still work.
		if (aTravelItems == null) {
			aTravelItems = new ArrayList<TravelItem>();
		}
		for (TravelItem aTravelItem : aTravelItems) {
			lookupContext(aTravelItem);
		}
		mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, aTravelItems);
	}

	@Override
	void initList() {
		View aHeader = getActivity().getLayoutInflater().inflate(R.layout.favouriten_header, null, false);
		aHeader.findViewById(R.id.del_favs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View pView) {
				showDelFavs();
			}
		});
		// With false as the last argument, the header row can't be selected as an item.
		getListView().addHeaderView(aHeader, null, false);
		super.initList();
		// This is the adapter's count, which leaves out the header row, so zero means an empty
		// watchlist.
		if (mListAdapter.getCount() == 0) {
			((TextView) getActivity().findViewById(R.id.progresstext)).setText(R.string.watchlist_none);
		}
		// Records whether the detail pane got a map or the placeholder.
		isMapView = ((TravelMenuFragmentActivity) getActivity()).showMapPane(mListAdapter.getmTravelItems());
	}

	/**
	 * Asks which items to delete, with none checked, and shows the list anew without them.
	 */
	private void showDelFavs() {
		// aHeadlines, aChecked and aWatchlist share their indexes, so checking row 2 removes
		// aWatchlist.get(2).
		final List<TravelItem> aWatchlist = mWatchlistHandler.getWatchlist();
		String[] aHeadlines = new String[aWatchlist.size()];
		for (int i = 0; i < aHeadlines.length; i++) {
			aHeadlines[i] = aWatchlist.get(i).getHeadline();
		}
		// Every entry starts false, so the dialog opens with nothing checked.
		final boolean[] aChecked = new boolean[aHeadlines.length];
		new AlertDialog.Builder(getActivity()).setTitle(R.string.watchlist_clear)
				.setMultiChoiceItems(aHeadlines, aChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich, final boolean pChecked) {
						aChecked[pWhich] = pChecked;
					}
				}).setPositiveButton(R.string.watchlist_del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						for (int i = 0; i < aChecked.length; i++) {
							if (aChecked[i]) {
								mWatchlistHandler.removeWatchItem(aWatchlist.get(i));
							}
						}
						// The new fragment reads the repository again, so both the list and the
						// map lose the removed items.
						getFragmentManager().beginTransaction().replace(R.id.listview, new Watchlist_Fragment()).commit();
					}
				}).setNegativeButton(R.string.watchlist_cancel, null).show();
	}
}

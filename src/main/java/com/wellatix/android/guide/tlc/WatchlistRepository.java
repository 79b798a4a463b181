package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This implementation handles access on the persistent watchlist (the user's favourites), kept as
 * a tlc file in the current content code folder. Items are the same when their codes match,
 * ignoring case, or, for items without a code, their headlines.
 */
public class WatchlistRepository {

	List<TravelItem> mWatchlist;
	final Context mContext;

	/** represent the name of the tlc file for the watchlist */
	final String mFilename;

	public WatchlistRepository(final Context pContext) {
		mContext = pContext;
		mFilename = "user_watchlist.tlc";
	}

	/**
	 * The watchlist is read once from the tlc file and cached; a change reads the file afresh first.
	 * 
	 * @return the watched items, or an empty list if there are none; never null
	 */
	public List<TravelItem> getWatchlist() {
		if (mWatchlist == null) {
			try {
				final TravelContent aTravelContent = TravelContentRepository.readContent(mContext, mFilename);
				if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
					mWatchlist = Collections.unmodifiableList(aTravelContent.getTravelItems());
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "failed to read watchlist", ex);
			}

			if (mWatchlist == null) {
				mWatchlist = Collections.unmodifiableList(new ArrayList<TravelItem>());
			}
		}
		return mWatchlist;
	}

	/**
	 * @return true, if the item is on the watchlist.
	 */
	public boolean contains(final TravelItem pLookup) {
		for (TravelItem aTravelItem : getWatchlist()) {
			if (isSameItem(aTravelItem, pLookup)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the item unless it is on the watchlist already.
	 * 
	 * @return true, if the watchlist holds the item afterwards.
	 */
	public boolean addWatchItem(final TravelItem pToAdd) {
		mWatchlist = null;
		if (contains(pToAdd)) {
			return true;
		}
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist());
		aTravelItems.add(pToAdd);
		return updateWatchlist(aTravelItems);
	}

	/**
	 * Removes every entry that is the same item as the given one.
	 * 
	 * @return true, if the change was written.
	 */
	public boolean removeWatchItem(final TravelItem pToRemove) {
		mWatchlist = null;
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
		for (TravelItem aTravelItem : getWatchlist()) {
			if (!isSameItem(aTravelItem, pToRemove)) {
				aTravelItems.add(aTravelItem);
			}
		}
		return updateWatchlist(aTravelItems);
	}

	/**
	 * This method deletes the watchlist tlc file from android file system.
	 */
	public void clearWatchlist() {
		TravelContentRepository.deleteContent(mContext, mFilename);
		mWatchlist = null;
	}

	private static boolean isSameItem(TravelItem pFirst, TravelItem pSecond) {
		if (pFirst.getCode() != null || pSecond.getCode() != null) {
			return pFirst.getCode() != null && pFirst.getCode().equalsIgnoreCase(pSecond.getCode());
		}
		return pFirst.getHeadline() != null && pFirst.getHeadline().equals(pSecond.getHeadline());
	}

	/**
	 * Helper method to update the internal cached and persistent watchlist.
	 * 
	 * @return true if the update ends without error
	 */
	private boolean updateWatchlist(final List<TravelItem> pTravelItems) {
		final TravelContent aTravelContent = new TravelContent();
		aTravelContent.setTravelItems(pTravelItems);
		boolean retValue = true;
		try {
			TravelContentRepository.writeContent(mContext, mFilename, aTravelContent);
			mWatchlist = null;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write watchlist", ex);
			retValue = false;
		}
		return retValue;
	}
}

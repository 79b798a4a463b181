package com.wellatix.android.guide.provider;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory index of the searchable travel items, keyed by lower-cased headline, that the search
 * suggestions are answered from. One instance serves the whole app; it is loaded once and kept
 * until a screen resets it (delmTravelItemMap and setmLoaded(false)) and loads it again. All
 * access is synchronized, because suggestion queries come in on binder threads.
 */
public class SearchItems {

	private static final String TAG = "SearchItems";

	/**
	 * Set when the index holds other contents than the current guide's (the other guides list);
	 * the start screens then load the guide's index again.
	 */
	public static boolean hasToBeUpdated = false;

	private static SearchItems sInstance;

	/** sorted, so matches come out in alphabetical order */
	private final Map<String, TravelItem> mTravelItemMap = new TreeMap<String, TravelItem>();

	private boolean mLoaded;

	private SearchItems() {
	}

	public static synchronized SearchItems getInstance() {
		if (sInstance == null) {
			sInstance = new SearchItems();
		}
		return sInstance;
	}

	/**
	 * @return the id of the raw resource of that name (lower-cased, without ".tlc"), or 0 if there
	 *         is none
	 */
	public static int getResourceIdentifier(Resources pResources, String pName, String pPackageName) {
		if (pName == null) {
			return 0;
		}
		String aName = pName.toLowerCase();
		if (aName.endsWith(".tlc")) {
			aName = aName.substring(0, aName.length() - ".tlc".length());
		}
		return pResources.getIdentifier(aName, "raw", pPackageName);
	}

	/**
	 * @return the names (without ".tlc") of the contents the search looks in
	 */
	public String[] checkSearchable(Resources pResources) {
		return pResources.getStringArray(R.array.searchable_contents);
	}

	/**
	 * Loads the items of all searchable contents, unless the index is loaded already. The contents
	 * are read like the full-text search reads them: the guide's files first, the app's raw
	 * resources as fallback.
	 */
	public synchronized void ensureLoaded(Resources pResources, String pPackageName, Context pContext) {
		if (mLoaded) {
			return;
		}
		for (String aName : checkSearchable(pResources)) {
			try {
				addItems(TravelContentRepository.readContent(pContext, aName + ".tlc", aName));
			} catch (Exception ex) {
				Log.e(TAG, "failed to load searchable content " + aName, ex);
			}
		}
		mLoaded = true;
		Log.d(TAG, "search index loaded: " + mTravelItemMap.size() + " items");
	}

	/**
	 * Loads the list of the other travel guides, unless the index is loaded already.
	 */
	public synchronized void ensureLoadedOtherTravelGuides(Resources pResources, String pPackageName,
			Context pContext) {
		if (mLoaded) {
			return;
		}
		try {
			addItems(TravelContentRepository.readContent(pResources, R.raw.destination, null));
		} catch (Exception ex) {
			Log.e(TAG, "failed to load the other travel guides", ex);
		}
		mLoaded = true;
		Log.d(TAG, "search index of other guides loaded: " + mTravelItemMap.size() + " items");
	}

	public synchronized void delmTravelItemMap() {
		mTravelItemMap.clear();
	}

	public synchronized void setmLoaded(boolean pLoaded) {
		mLoaded = pLoaded;
	}

	/**
	 * @param pQuery
	 *            the start of a headline, in any case
	 * @return the items whose headline starts with the query, never null
	 */
	public synchronized List<TravelItem> getLeadingMatches(String pQuery) {
		String aQuery = pQuery != null ? pQuery.toLowerCase() : "";
		List<TravelItem> aMatches = new ArrayList<TravelItem>();
		for (Map.Entry<String, TravelItem> aEntry : mTravelItemMap.entrySet()) {
			if (aEntry.getKey().startsWith(aQuery)) {
				aMatches.add(aEntry.getValue());
			}
		}
		return aMatches;
	}

	/**
	 * @param pHeadline
	 *            the headline a suggestion carries as its intent data
	 * @return the item of that headline, or null if the index has none
	 */
	public synchronized TravelItem getSelection(String pHeadline) {
		return pHeadline != null ? mTravelItemMap.get(pHeadline.toLowerCase()) : null;
	}

	/**
	 * Adds the items with a headline; of several items with the same headline the first is kept.
	 */
	private void addItems(TravelContent pTravelContent) {
		if (pTravelContent == null || pTravelContent.getTravelItems() == null) {
			return;
		}
		for (TravelItem aTravelItem : pTravelContent.getTravelItems()) {
			if (aTravelItem.getHeadline() != null) {
				String aKey = aTravelItem.getHeadline().toLowerCase();
				if (!mTravelItemMap.containsKey(aKey)) {
					mTravelItemMap.put(aKey, aTravelItem);
				}
			}
		}
	}
}

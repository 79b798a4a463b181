package com.wellatix.android.guide.tlc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items of one tlc file: an optional intro item and the list items. The list stays null until
 * a read or a caller sets it.
 */
public class TravelContent implements Serializable {
	/** for serialization */
	private static final long serialVersionUID = 1L;

	private TravelItem mIntroItem;

	private List<TravelItem> mTravelItems;

	public TravelItem getIntroItem() {
		return mIntroItem;
	}

	public void setIntroItem(TravelItem pIntroItem) {
		mIntroItem = pIntroItem;
	}

	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}

	public void setTravelItems(List<TravelItem> pTravelItems) {
		mTravelItems = pTravelItems;
	}

	/** The items that have a position. */
	public List<TravelItem> getGeoTravelItems() {
		List<TravelItem> aGeoItems = new ArrayList<TravelItem>();
		if (mTravelItems != null) {
			for (TravelItem aTravelItem : mTravelItems) {
				if (aTravelItem.hasLocation())
					aGeoItems.add(aTravelItem);
			}
		}
		return aGeoItems;
	}

	/** The first item that carries the code among its codes, or null. */
	public TravelItem getTravelItemFromCode(String pCode) {
		List<TravelItem> aItems = getTravelItemsFromCode(new String[] { pCode });
		return aItems.isEmpty() ? null : aItems.get(0);
	}

	/** The items that carry one of the codes among their codes. */
	public List<TravelItem> getTravelItemsFromCode(String[] pCodes) {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		if (mTravelItems != null && pCodes != null) {
			List<String> aCodes = Arrays.asList(pCodes);
			for (TravelItem aTravelItem : mTravelItems) {
				if (aTravelItem.getCodes() != null) {
					for (String aCode : aTravelItem.getCodes()) {
						if (aCodes.contains(aCode)) {
							aItems.add(aTravelItem);
							break;
						}
					}
				}
			}
		}
		return aItems;
	}

	/** The first item that carries the content code among its contentcodes, or null. */
	public TravelItem getTravelItemFromContentCode(String pContentCode) {
		if (mTravelItems != null) {
			for (TravelItem aTravelItem : mTravelItems) {
				if (aTravelItem.getContentcodes() != null && Arrays.asList(aTravelItem.getContentcodes()).contains(pContentCode))
					return aTravelItem;
			}
		}
		return null;
	}

	/** The items whose file equals the given value. */
	public List<TravelItem> getTravelItemsFromFile(String pFile) {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		if (mTravelItems != null) {
			for (TravelItem aTravelItem : mTravelItems) {
				if (pFile != null && pFile.equals(aTravelItem.getFile()))
					aItems.add(aTravelItem);
			}
		}
		return aItems;
	}

	/** The item that refers to the item of the given source file and code, or null. */
	public TravelItem getTravelItemFromRef(String pSourceFile, String pCode) {
		if (mTravelItems != null) {
			for (TravelItem aTravelItem : mTravelItems) {
				if (pSourceFile.equals(aTravelItem.getRefFile()) && pCode.equals(aTravelItem.getRefId()))
					return aTravelItem;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "TravelContent intro=" + (mIntroItem != null ? mIntroItem.getHeadline() : null) + " items="
				+ (mTravelItems != null ? mTravelItems.size() : null);
	}
}

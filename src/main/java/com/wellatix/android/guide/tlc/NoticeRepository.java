package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This implementation handles access on the persistent notice list.
 */
public class NoticeRepository {

	/**
	 * Orders by code with case-sensitive comparison; a null code throws.
	 */
	private static final Comparator<TravelItem> CODE_COMPARE = new Comparator<TravelItem>() {

		@Override
		public int compare(TravelItem pFirst, TravelItem pSecond) {
			Log.d("comare", "compare: " + pFirst.getCode() + " - " + pSecond.getCode());
			return pFirst.getCode().compareTo(pSecond.getCode());
		}

	};

	List<TravelItem> mNoticeList;
	final Context mContext;

	/** represent the name of the tlc file for the note list */
	final String mFilename;

	/**
	 * Constructor
	 * 
	 * @param pContext
	 */
	public NoticeRepository(final Context pContext) {
		mContext = pContext;
		mFilename = "user_notice.tlc";
	}

	/**
	 * Delivers the actual list of the notice PI.<br/>
	 * The Notice-List is read once from the tlc file from the android file <br/>
	 * system.
	 * 
	 * @return The list of notice PI if available or an empty list if there are
	 *         no notices.
	 */
	public List<TravelItem> getNoticeList() {
		// The list is cached after the first read and dropped after each write, so the next call
		// rereads the file.
		if (mNoticeList == null) {
			try {
				final TravelContent aTravelContent = TravelContentRepository.readContent(mContext, mFilename);
				if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
					// Wrapped unmodifiable so callers cannot change the cache; changes must go
					// through updateNoticeList.
					mNoticeList = Collections.unmodifiableList(aTravelContent.getTravelItems());
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "failed to read notice list", ex);
			}

			// Read failures and missing files both end with an empty list, never null.
			if (mNoticeList == null) {
				mNoticeList = Collections.unmodifiableList(new ArrayList<TravelItem>());
			}
		}
		return mNoticeList;
	}

	/**
	 * This method deletes the notice list tlc file from android file system.
	 */
	public void clearNoticeList() {
		// The list is written under the content code folder, and the cached list is dropped with it.
		TravelContentRepository.deleteContent(mContext, mFilename);
		mNoticeList = null;
	}

	/**
	 * @param pLookup
	 * @return true, if there is a notice with the code of the given item.
	 */
	public boolean contains(final TravelItem pLookup) {
		boolean aContains = false;
		if (pLookup.getCode() != null) {
			for (TravelItem aTravelItem : getNoticeList()) {
				// Codes are matched ignoring case, and a notice with a null code throws here.
				if (aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode())) {
					aContains = true;
					break;
				}
			}

		}
		return aContains;
	}

	private TravelItem getNoticeItemByTravelItem(final TravelItem pLookup) {
		if (pLookup.getCode() != null) {
			for (TravelItem aTravelItem : getNoticeList()) {
				if (aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode())) {
					return aTravelItem;
				}
			}

		}
		return null;
	}

	public String getNoticeStringByTravelItem(final TravelItem pLookup) {
		TravelItem aNoticeItem = getNoticeItemByTravelItem(pLookup);
		return aNoticeItem != null ? aNoticeItem.getDescription() : null;
	}

	/**
	 * Adds the given travel information item to the existing notice.
	 * 
	 * @param pToAdd
	 *            - the notice item as travel item.
	 * @return true, if the item was successfully added; false if the item could not added.
	 */
	private boolean addNoticeItem(final TravelItem pToAdd) {
		// pToAdd is dereferenced here before the null check below, so a null argument throws
		// instead of returning false.
		Log.d("Notice", "add new Notice " + pToAdd.getDescription() + " - " + pToAdd.getCode());
		boolean aAdd = true;
		if (pToAdd != null) {
			List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getNoticeList().size() + 1);
			aTravelItems.addAll(getNoticeList());
			aTravelItems.add(pToAdd);
			aAdd = updateNoticeList(aTravelItems);
		} else {
			aAdd = false;
		}
		return aAdd;
	}

	/**
	 * This method persists the update of a note.
	 * 
	 * @param pToUpdate
	 * @param pNoticeStr
	 * @return return boolean if write was successful, due to the fact that there could be an exception if the notice
	 *         file was not found.
	 */
	public boolean updateNoticeItem(TravelItem pToUpdate, String pNoticeStr) {
		boolean aUpdate = true;
		TravelItem aNotice = getNoticeItemByTravelItem(pToUpdate);
		if (aNotice != null) {
			Log.d("Notice", "update Notice " + pNoticeStr + " - " + aNotice.getCode());
			// Edits the cached item in place before persisting the cached list.
			aNotice.setDescription(pNoticeStr);
			aUpdate = updateNoticeList(mNoticeList);
		} else if (pToUpdate.getCode() == null) {
			// A notice is found by its code, so an item without a code gets none.
			aUpdate = false;
		} else {
			// A notice keeps only code, category, headline and the note text of the travel item.
			aNotice = new TravelItem();
			aNotice.setCode(pToUpdate.getCode());
			aNotice.setCat(pToUpdate.getCat());
			aNotice.setHeadline(pToUpdate.getHeadline());
			aNotice.setDescription(pNoticeStr);
			aUpdate = addNoticeItem(aNotice);
		}
		return aUpdate;
	}

	/**
	 * This method removes a note, if also the whole note contend is removed. Else it will be done via the
	 * <i>updateNoticeItem</i> method.
	 * 
	 * @param pToRemove
	 * @return
	 */
	public boolean removeNoticeItem(final TravelItem pToRemove) {
		boolean aRemove = false;
		// All notices with a matching code are removed; the result is always false whatever the
		// write outcome.
		if (pToRemove != null && pToRemove.getCode() != null && getNoticeList().size() > 0) {
			// Capacity is only a hint; with n notices it is n-1.
			List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getNoticeList().size() - 1);
			for (TravelItem aTravelItem : getNoticeList()) {
				if (!aTravelItem.getCode().equalsIgnoreCase(pToRemove.getCode())) {
					aTravelItems.add(aTravelItem);
				}
			}
			updateNoticeList(aTravelItems);
		}
		return aRemove;
	}

	/**
	 * Helper method to update the internal cached and persistent notice list.
	 * 
	 * @param pTravelItems
	 *            - the new notice list
	 * @return true if the update ends without error
	 */
	private boolean updateNoticeList(final List<TravelItem> pTravelItems) {
		final TravelContent aTravelContent = new TravelContent();
		aTravelContent.setTravelItems(pTravelItems);
		boolean retValue = true;
		try {
			TravelContentRepository.writeContent(mContext, mFilename, aTravelContent);
			// The cache is reset only after a successful write, so the next read reflects the
			// file.
			mNoticeList = null;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write notice list", ex);
			retValue = false;
		}
		return retValue;
	}

}

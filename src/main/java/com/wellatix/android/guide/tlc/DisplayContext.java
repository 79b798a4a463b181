package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.ScreenType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Holds one source travel item and the travel content loaded for it, and answers which items the
 * screen should show.
 */
public class DisplayContext implements Serializable {
	/** for serialization */
	private static final long serialVersionUID = 1L;

	public TravelItem getmSourceTravelItem() {
		return mSourceTravelItem;
	}

	/**
	 * The travel item used to initialize this display context.
	 */
	private final TravelItem mSourceTravelItem;

	/**
	 * The travel content for the initialization item.
	 */
	private TravelContent mSourceTravelContent;

	/**
	 * Constructor to initialize the display context with the given source
	 * travel item.
	 * 
	 * @param pTravelItem
	 *            - the travel item, must be not null;
	 */
	public DisplayContext(final TravelItem pTravelItem) {
		// Enforced so every later access to mSourceTravelItem can skip a null check.
		Assert.assertNotNull("travelitem must be not null", pTravelItem);
		mSourceTravelItem = pTravelItem;
	}

	/**
	 * Content names made of whitespace only count as unavailable, so loadContent does nothing for
	 * them.
	 */
	public boolean isContentAvailable() {
		return mSourceTravelItem.getContent() != null && mSourceTravelItem.getContent().trim().length() > 0;
	}

	/**
	 * This method load the ressource which is related with this display
	 * context.<br/>
	 * 
	 * @param pContext
	 * @throws Exception
	 */
	public void loadContent(final Context pContext) throws Exception {
		if (isContentAvailable()) {
			// A screen type string that is not a ScreenType constant counts as menu_screen_1, as in
			// getScreenType.
			boolean aCodeContentRead = false;
			if(mSourceTravelItem.getScreentype()!=null&&getScreenType() == ScreenType.menu_screen_wetter){
				// each code has its own tlc file
				if(mSourceTravelItem.getCodes()[0]!= null){
					mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes()[0].toLowerCase() + ".tlc");
					aCodeContentRead = true;
				}
			}
			if(mSourceTravelItem.getScreentype()!=null&&getScreenType() == ScreenType.menu_screen_map){
				if(mSourceTravelItem.getContents()!=null){
					// Tested on getContents but reads via getCodes()[0], so a null or empty codes
					// array throws here.
					mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes()[0].toLowerCase() + ".tlc");	
					aCodeContentRead = true;
				}
			}
			// Resolves the raw resource with the same name as the content; getIdentifier returns 0
			// when no such resource exists.
			final int aResourceId = pContext.getResources().getIdentifier(mSourceTravelItem.getContent(), "raw",
					pContext.getPackageName());
			
			// The content read for wetter or map screens above is kept; other content is read by
			// its name unless it is "myguide".
			if (!mSourceTravelItem.getContent().equals("myguide")) {
				if (!aCodeContentRead) {
					mSourceTravelContent = TravelContentRepository
							.readContent(pContext, mSourceTravelItem.getContent() + ".tlc", mSourceTravelItem.getIcon());
				}
				
				// The stored tlc file takes precedence; the bundled raw resource is only the
				// fallback when the file is missing or has no items.
				if(mSourceTravelContent==null||mSourceTravelContent.getTravelItems()==null){
					mSourceTravelContent = TravelContentRepository.readContent(pContext.getResources(), aResourceId,
							mSourceTravelItem.getIcon());
				}
			}
			else {
				// Never true here, since this branch only runs when the content equals "myguide",
				// so getMyGuideContent is always used.
				if (mSourceTravelItem.getContent().equals("user_images")) {
					mSourceTravelContent = getUserImagesContent(pContext);
				}
				else {
					mSourceTravelContent = getMyGuideContent(pContext);
				}
			}
		}
	}

	/**
	 * Prefers the user_images file and falls back to the raw resource of the same name when it has
	 * no items.
	 */
	private TravelContent getUserImagesContent(Context pContext) throws Exception {
		TravelContent aMyGuideTravelContent = TravelContentRepository.readContent(pContext, "user_images");
		if (aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems() == null) {
			int aMyGuideResourceId = pContext.getResources().getIdentifier("user_images", "raw",
					pContext.getPackageName());
			aMyGuideTravelContent = TravelContentRepository.readContent(pContext.getResources(), aMyGuideResourceId,
					mSourceTravelItem.getIcon());
		}
		return aMyGuideTravelContent;
	}

	/**
	 * Returns myguide travel content.
	 * 
	 * @param pContext
	 * @return
	 * @throws Exception
	 */
	private TravelContent getMyGuideContent(Context pContext) throws Exception {
		// Prefers the user's stored myguide file and falls back to the bundled raw resource when
		// it is absent or has no items.
		TravelContent aMyGuideTravelContent = TravelContentRepository.readContent(pContext, "myguide");
		if (aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems() == null) {
			int aMyGuideResourceId = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName());
			aMyGuideTravelContent = TravelContentRepository.readContent(pContext.getResources(), aMyGuideResourceId,
					mSourceTravelItem.getIcon());
		}
		return aMyGuideTravelContent;
	}

	public boolean isIntroItemAvailable() {
		return mSourceTravelContent != null && mSourceTravelContent.getIntroItem() != null;
	}

	/**
	 * Checks if exactly one item available.
	 * 
	 * @return true if exactly one item available.
	 */
	public boolean isOnlyOneItemAvailable() {
		return mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null ? false
				: mSourceTravelContent.getTravelItems().size() == 1;
	}

	/**
	 * Checks if there are minimum 2 items available.
	 * 
	 * @return true if more than one item is available.
	 */
	public boolean isMoreThanOneItemAvailable() {
		// An intro item together with a single travel item also counts, since both have to be
		// shown.
		return mSourceTravelContent == null || mSourceTravelContent.getTravelItems() == null ? false
				: mSourceTravelContent.getTravelItems().size() > 1
						|| (mSourceTravelContent.getIntroItem() != null && mSourceTravelContent.getTravelItems().size() == 1);
	}

	/**
	 * Return one item if available.
	 * 
	 * @return The travel item or null if not applicable.
	 */
	public TravelItem getOneItem() {
		return isOnlyOneItemAvailable() == true ? mSourceTravelContent.getTravelItems().get(0) : null;
	}

	/**
	 * Return more items if available. Please note: if the {@link #getIntroItem()} is available this one must also
	 * displayed.
	 * 
	 * @return The list of travel items or null if not applicable.
	 */
	public List<TravelItem> getMoreItems() {
		return isMoreThanOneItemAvailable() == true ? mSourceTravelContent.getTravelItems() : null;
	}

	/**
	 * Returns all items available in the content {@link TravelContent#getTravelItems()}.
	 * 
	 * @return
	 */
	public List<TravelItem> getAllItems() {
		// Throws if no content was loaded or set, unlike the availability checks above.
		return mSourceTravelContent.getTravelItems();
	}

	/**
	 * Returns the intro item if available.
	 * 
	 * @return The intro item or null if not applicable.
	 */
	public TravelItem getIntroItem() {
		return isIntroItemAvailable() == true ? mSourceTravelContent.getIntroItem() : null;
	}

	/**
	 * Gets the screen type.
	 * 
	 * @return The screen type or {@link ScreenType#menu_screen_1} if not available.
	 */
	public ScreenType getScreenType() {
		// Null screen type strings make valueOf throw, so the catch also covers a missing type;
		// valueOf never returns null, so the null check never fires.
		ScreenType aScreenType = null;
		try {
			aScreenType = ScreenType.valueOf(mSourceTravelItem.getScreentype());
			if (aScreenType == null) {
				aScreenType = ScreenType.menu_screen_1;
			}
		} catch (Exception aEx) {
			Log.e("LIB", "no valid Screentype, set it to menu_screen_1");
			aScreenType = ScreenType.menu_screen_1;
		}
		return aScreenType;
	}

	public String[] getCodesfromSource() {
		return mSourceTravelItem.getCodes();
	}

	public boolean isLocationEnabled() {
		// Only menu_screen_1, which is also the fallback for invalid types, disables location.
		return getScreenType() != ScreenType.menu_screen_1;
	}

	public void setItems(final TravelContent readContent) {
		mSourceTravelContent = readContent;
	}

	public List<TravelItem> getGeoItems() {
		// Content that could not be loaded has no geo items.
		return mSourceTravelContent != null ? mSourceTravelContent.getGeoTravelItems() : new ArrayList<TravelItem>();
	}

	/**
	 * Log the loaded content.
	 */
	public void printLoadedContent() {
		Log.d("GTTG", "DisplayContext pContext loaded content " + mSourceTravelContent);
	}

	public TravelItem getItemFromCode(String pCode) {
		return mSourceTravelContent != null ? mSourceTravelContent.getTravelItemFromCode(pCode) : null;
	}
}

package com.wellatix.android.guide.helper;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

/**
 * Answers which layout and which maps the device uses.
 */
public class TabletHelper {

	/** The splash screen stores "true" when its layout is the tablet one. */
	public static boolean isTablet(Context pContext) {
		return TTG_App.loadProp(pContext, TTG_App.PROP_ISTablet).equals("true");
	}

	/**
	 * Offline maps are used when map_type is "offline", or when it is "online" and the guide holds
	 * downloaded offline maps (the content isOffmap is not empty).
	 */
	public static boolean isOffline(Context pContext) {
		String aMapType = pContext.getString(R.string.map_type);
		if (aMapType.equals("offline"))
			return true;
		if (!aMapType.equals("online"))
			return false;
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			return aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size() != 0;
		} catch (Exception aEx) {
			Log.d("TabletHelper", "no offline maps: " + aEx);
			return false;
		}
	}
}

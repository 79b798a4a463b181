package com.wellatix.android.guide;

import android.content.Context;
import android.content.res.Resources;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;

/**
 * Picture gallery or slideshow of a travel item (extra tlc.travelitem).
 */
public class ImpressionOverviewActivity extends SherlockActivity {

	/**
	 * Builds one item per picture of the slideshow pSlideshow.
	 */
	public static ArrayList<TravelItem> createImages(Context pContext, Resources pResources,
			String pSlideshow, String pPackageName) {
		return new ArrayList<TravelItem>();
	}
}

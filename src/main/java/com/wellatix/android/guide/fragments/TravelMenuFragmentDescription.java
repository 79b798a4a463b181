package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Detail pane of the tablet menu screen that shows the intro item: headline, description and
 * image.
 */
public class TravelMenuFragmentDescription extends Fragment {

	private DisplayContext mDisplayContext;
	private String mHeadline;
	private String mDescription;
	private Drawable mImage;
	private Intent mIntent;
	private List<TravelItem> mMoreItems;

	public static TravelMenuFragmentDescription newInstance(final DisplayContext pDisplayContext, final String pHeadline,
			final String pDescription, final Drawable pImage, final Intent pIntent, final List<TravelItem> pMoreItems) {
		TravelMenuFragmentDescription aFragment = new TravelMenuFragmentDescription();
		aFragment.mDisplayContext = pDisplayContext;
		aFragment.mHeadline = pHeadline;
		aFragment.mDescription = pDescription;
		aFragment.mImage = pImage;
		aFragment.mIntent = pIntent;
		aFragment.mMoreItems = pMoreItems;
		return aFragment;
	}
}

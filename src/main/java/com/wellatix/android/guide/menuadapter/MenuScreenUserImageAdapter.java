package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.View;

import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The user's images in the row form of {@link MenuScreenMyGuideAdapter}: the last of count rows
 * is the button row, whose clicks go to clickL.
 */
public class MenuScreenUserImageAdapter extends MenuScreenMyGuideAdapter {

	public MenuScreenUserImageAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource,
			int count, View.OnClickListener clickL) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource, count, clickL);
	}
}

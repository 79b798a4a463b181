package com.wellatix.android.guide.menuadapter;

import android.content.Context;

import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The stops of a simple route, in the row form of {@link MenuScreen4Adapter} (layout
 * menu_screen_4). The stops keep the route's order: callers leave sorting by distance off.
 */
public class MenuScreenSimpleRouteAdapter extends MenuScreen4Adapter {

	public MenuScreenSimpleRouteAdapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects,
			ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource);
	}
}

package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Text-only rows with headline, category and optional distance (watchlist, events, route lists)
 * <p>
 * Widgets needed:<br/><ul>
 * <li>TextView header (id=menu_screen_3_header)
 * <li>TextView cat (id=menu_screen_3_cat)
 * <li>TextView distance (id=menu_screen_3_distance)
 * 
 */
public class MenuScreen3Adapter extends MenuScreen1Adapter {

	public MenuScreen3Adapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	protected void fillRow(View pResultView, TravelItem pTravelItem) {
		((TextView) pResultView.findViewById(R.id.menu_screen_3_header)).setText(pTravelItem.getHeadline());
		((TextView) pResultView.findViewById(R.id.menu_screen_3_cat)).setText(pTravelItem.getCat());

		// only show if active
		if (mShowDistance) {
			TextView aTextView = (TextView) pResultView.findViewById(R.id.menu_screen_3_distance);
			// only set if location available, else hide
			if (pTravelItem.getLatitude() != null) {
				aTextView.setText(pTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}
	}
}

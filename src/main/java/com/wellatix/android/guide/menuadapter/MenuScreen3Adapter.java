package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class MenuScreen3Adapter extends AbstractLocationAwareAdapter {

	public MenuScreen3Adapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// A fresh row is inflated each time, so the highlight and a hidden distance never leak
		// into other rows.
		View aResultView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_3, pParent, false);
		if (pPosition == 0 && highlightFirstItem) {
			aResultView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}

		TravelItem aTravelItem = getItem(pPosition);

		((TextView) aResultView.findViewById(R.id.menu_screen_3_header)).setText(aTravelItem.getHeadline());
		((TextView) aResultView.findViewById(R.id.menu_screen_3_cat)).setText(aTravelItem.getCat());

		// only show if active
		if (mShowDistance) {
			TextView aTextView = (TextView) aResultView.findViewById(R.id.menu_screen_3_distance);
			// only set if location available, else hide
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}

		return aResultView;
	}
}

package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The list of the other travel guides: header rows (cat {@link OtherTravelGuidesActivity#SECTION_ITEM},
 * headline is the section title) and guide rows with icon, headline, category and optional distance.
 * <p>
 * Widgets needed:<br/><ul>
 * <li>layout menu_screen_other_guides_section: TextView header (id=menu_screen_other_guides_section_header)
 * <li>layout menu_screen_other_guides: ImageView icon (id=menu_screen_other_guides_icon),
 * TextView header (id=menu_screen_other_guides_header), TextView cat (id=menu_screen_other_guides_cat),
 * TextView distance (id=menu_screen_other_guides_distance)
 * 
 */
public class MenuScreenOtherDestinationsAdapter extends AbstractLocationAwareAdapter {

	private static final int ITEM = 0;
	private static final int SECTION = 1;

	public MenuScreenOtherDestinationsAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		TravelItem aTravelItem = getItem(pPosition);
		LayoutInflater aInflater = LayoutInflater.from(getContext());

		if (getItemViewType(pPosition) == SECTION) {
			View aSectionView = aInflater.inflate(R.layout.menu_screen_other_guides_section, pParent, false);
			((TextView) aSectionView.findViewById(R.id.menu_screen_other_guides_section_header))
					.setText(aTravelItem.getHeadline());
			return aSectionView;
		}

		View aResultView = aInflater.inflate(R.layout.menu_screen_other_guides, pParent, false);
		if (aTravelItem.getIcon() != null) {
			int aResourceId = getContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable",
					getContext().getPackageName());
			if (aResourceId != 0) {
				((ImageView) aResultView.findViewById(R.id.menu_screen_other_guides_icon)).setImageResource(aResourceId);
			}
		}
		((TextView) aResultView.findViewById(R.id.menu_screen_other_guides_header)).setText(aTravelItem.getHeadline());
		((TextView) aResultView.findViewById(R.id.menu_screen_other_guides_cat)).setText(aTravelItem.getCat());

		// only show if active
		if (mShowDistance) {
			TextView aTextView = (TextView) aResultView.findViewById(R.id.menu_screen_other_guides_distance);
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

	@Override
	public int getItemViewType(int pPosition) {
		return OtherTravelGuidesActivity.SECTION_ITEM.equals(getItem(pPosition).getCat()) ? SECTION : ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Header rows cannot be picked.
	 */
	@Override
	public boolean isEnabled(int pPosition) {
		return getItemViewType(pPosition) == ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}

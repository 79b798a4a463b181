package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Basic adapter to render {@link TravelItem}s as plain menu entries, without distance
 * <p>
 * Widgets needed:<br/><ul>
 * <li>ImageView icon (id=menu_screen_1_icon)
 * <li>TextView text (id=menu_screen_1_text)
 * 
 */
public class MenuScreen1Adapter extends AbstractLocationAwareAdapter {

	/** the row layout */
	protected final int mResource;

	public MenuScreen1Adapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
		mResource = pTextViewResourceId;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// A fresh row is inflated each time, so the highlight and a hidden view never leak into
		// other rows.
		View aResultView = LayoutInflater.from(getContext()).inflate(mResource, pParent, false);
		if (pPosition == 0 && highlightFirstItem) {
			aResultView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}
		fillRow(aResultView, getItem(pPosition));
		return aResultView;
	}

	/**
	 * Shows the icon and headline of the item in the fresh row.
	 */
	protected void fillRow(View pResultView, TravelItem pTravelItem) {
		ImageView aImageView = (ImageView) pResultView.findViewById(R.id.menu_screen_1_icon);
		int aResourceId = findImageResource(pTravelItem);
		if (aResourceId != 0 && aImageView != null) {
			aImageView.setImageResource(aResourceId);
		}

		((TextView) pResultView.findViewById(R.id.menu_screen_1_text)).setText(pTravelItem.getHeadline());
	}

	/**
	 * The icon is looked up with an "img_" prefix first, then by its plain name. Returns 0 if
	 * neither is found.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon(), "drawable",
					getContext().getPackageName());
			if (aIdentifier == 0) {
				aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
						getContext().getPackageName());
			}
			if (aIdentifier == 0) {
				Log.w(getClass().getName(), "failed to load drawable resource: " + pTravelItem.getIcon());
			}
		}
		return aIdentifier;
	}
}

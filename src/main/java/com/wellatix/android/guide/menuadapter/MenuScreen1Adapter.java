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

	public MenuScreen1Adapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// A fresh row is inflated each time, so the highlight never leaks into other rows.
		View aResultView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_1, pParent, false);
		if (pPosition == 0 && highlightFirstItem) {
			aResultView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}

		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) aResultView.findViewById(R.id.menu_screen_1_icon);
		int aResourceId = findImageResource(aTravelItem);
		if (aResourceId != 0 && aImageView != null) {
			aImageView.setImageResource(aResourceId);
		}

		((TextView) aResultView.findViewById(R.id.menu_screen_1_text)).setText(aTravelItem.getHeadline());

		return aResultView;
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

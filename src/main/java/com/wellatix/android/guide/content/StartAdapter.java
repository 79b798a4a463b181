package com.wellatix.android.guide.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The entries of the start menu: icon and headline of each start link
 * <p>
 * Widgets needed:<br/><ul>
 * <li>ImageView icon (id=menu_screen_main_icon)
 * <li>TextView text (id=menu_screen_main_text)
 * 
 */
public class StartAdapter extends MenuScreen1Adapter {

	public StartAdapter(Context pContext, int pResource, List<TravelItem> pObjects) {
		super(pContext, pResource, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(mResource, pParent, false);
		}
		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_main_icon);
		int aResourceId = findImageResource(aTravelItem);
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
			aImageView.setVisibility(View.VISIBLE);
		} else {
			// a recycled row may still show another entry's icon
			aImageView.setVisibility(View.INVISIBLE);
		}

		((TextView) pConvertView.findViewById(R.id.menu_screen_main_text)).setText(aTravelItem.getHeadline());
		return pConvertView;
	}
}

package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The user's own comments in the row form of {@link MenuScreenMyGuideAdapter}: the last of count
 * rows is the button that publishes them, whose clicks go to clickL.
 */
public class MenuScreenUserImageAdapter extends MenuScreenMyGuideAdapter {

	public MenuScreenUserImageAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource,
			int count, View.OnClickListener clickL) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource, count, clickL);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View aView = super.getView(pPosition, pConvertView, pParent);
		Button aButton = (Button) aView.findViewById(R.id.new_my_guide);
		if (aButton != null) {
			aButton.setText(R.string.comments_publish_all);
		}
		return aView;
	}
}

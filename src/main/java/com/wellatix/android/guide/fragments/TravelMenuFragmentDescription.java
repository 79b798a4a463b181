package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TravelDetailHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Detail pane of the tablet menu screen that shows the intro item: headline, description and
 * image, in the detail screen's layout.
 */
public class TravelMenuFragmentDescription extends Fragment {

	/** kept on the fragment, because a drawable does not go into the arguments */
	private String mHeadline;
	private String mDescription;
	private Drawable mImage;

	/**
	 * @param pDisplayContext
	 *            the list pane's context, not needed to show the text
	 * @param pIntent
	 *            the intro item's own screen, not needed to show the text
	 * @param pMoreItems
	 *            the list's items, not needed to show the text
	 */
	public static TravelMenuFragmentDescription newInstance(final DisplayContext pDisplayContext, final String pHeadline,
			final String pDescription, final Drawable pImage, final Intent pIntent, final List<TravelItem> pMoreItems) {
		TravelMenuFragmentDescription aFragment = new TravelMenuFragmentDescription();
		aFragment.mHeadline = pHeadline;
		aFragment.mDescription = pDescription;
		aFragment.mImage = pImage;
		return aFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		View aView = pInflater.inflate(R.layout.travel_detail, pContainer, false);
		aView.findViewById(R.id.contentdetailnoticeblock).setVisibility(View.GONE);
		aView.findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
		TravelDetailHelper.showField(aView, R.id.contentdetailheadline, mHeadline);
		TravelDetailHelper.showField(aView, R.id.contentdetaildescription, mDescription);
		if (mImage != null) {
			ImageView aImageView = (ImageView) aView.findViewById(R.id.contentdetailimage);
			aImageView.setImageDrawable(mImage);
			aImageView.setVisibility(View.VISIBLE);
		}
		return aView;
	}
}

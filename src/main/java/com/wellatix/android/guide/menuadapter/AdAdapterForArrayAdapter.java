/*
 * Wraps another Detail adapter and, when ads are enabled for the activity, inserts one banner row
 * at adapter position positionOfAd. getView, getItem, getItemViewType and getCount all use the
 * same mapping. A position below the ad goes straight to the delegate, and a position after it
 * goes to the delegate one lower. Row counts and items come from the delegate, not from the list
 * handed to the superclass.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.smartadserver.android.library.SASBannerView;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.helper.AdHelper;

import java.util.List;

public class AdAdapterForArrayAdapter extends ArrayAdapter<Detail> {
	/**
	 * Adapter index of the banner row; with the default 1 the ad is the second row.
	 */
	int positionOfAd = 1;
	boolean showAds = false;
	SASBannerView mBannerView;
	Activity activity;
	ArrayAdapter<Detail> delegate;

	public AdAdapterForArrayAdapter(Context pContext, int pTextViewResourceId,
			List<Detail> pObjects, ArrayAdapter<Detail> delegate) {
		super(pContext, pTextViewResourceId, pObjects);

		this.delegate = delegate;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) pContext;
		// Read once here, so a later change to the ad setting only takes effect in a new adapter.
		this.showAds = AdHelper.isShowAds(activity);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View v = null;
		if (!showAds) {
			v = delegate.getView(pPosition, pConvertView, pParent);
		} else {
			if (pPosition == positionOfAd) {
				// A new banner is created, and its ad loaded, every time this row is bound.
				mBannerView = new SASBannerView(activity);

				// Converts 300dp to pixels, e.g. 600px on a screen with density 2.0.
				int dpHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, activity
								.getResources().getDisplayMetrics());

				mBannerView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, dpHeight));
				// site, page and format ids of the ad service
				mBannerView.loadAd(0, "PAGE_ID_PLACEHOLDER", 0, true, "");
				v = mBannerView;
			} else {
				// rows after the ad are shifted by one
				if (pPosition < positionOfAd) {
					v = delegate.getView(pPosition, pConvertView, pParent);
				} else {
					// Example: with the ad at 1, adapter position 3 shows delegate item 2.
					v = delegate.getView(pPosition - 1, pConvertView, pParent);
				}
			}
		}
		return v;

	}

	@Override
	public Detail getItem(int pPosition) {
		if (showAds && pPosition == positionOfAd) {
			// The banner row has no data item behind it.
			return null;
		}
		return delegate.getItem(showAds && pPosition > positionOfAd ? pPosition - 1 : pPosition);
	}

	@Override
	public int getItemViewType(int pPosition) {
		// the banner view is never recycled, so it never reaches the delegate as a convert view
		return showAds && pPosition == positionOfAd ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(pPosition);
	}

	@Override
	public int getCount() {
		// One extra row for the banner, e.g. 5 delegate items give a count of 6.
		return !showAds ? delegate.getCount() : delegate.getCount() + 1;
	}

}

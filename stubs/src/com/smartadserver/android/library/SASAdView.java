/*
 * Stand-in for the SmartAdServer Android SDK (com.smartadserver.android.library): an ad view that
 * records the ads asked for and shows a plain placeholder, one solid colour with the word "Ad". It
 * fetches and shows no ads.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ad views: records each loadAd call as "siteId/pageId/formatId/master/target".
 */
public class SASAdView extends FrameLayout {

	private static final String TAG = "SASAdView";

	private final List<String> mLoadedAds = new ArrayList<String>();

	public SASAdView(final Context pContext) {
		super(pContext);
		setBackgroundColor(Color.rgb(255, 213, 79));
		TextView aLabel = new TextView(pContext);
		aLabel.setText("Ad");
		aLabel.setTextColor(Color.BLACK);
		aLabel.setTextSize(24);
		addView(aLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Records a request for the ad of the given site, page and format.
	 */
	public void loadAd(final int pSiteId, final String pPageId, final int pFormatId, final boolean pMaster,
			final String pTarget) {
		final String aAd = pSiteId + "/" + pPageId + "/" + pFormatId + "/" + pMaster + "/" + pTarget;
		Log.d(TAG, "loadAd " + aAd);
		mLoadedAds.add(aAd);
	}

	/**
	 * The requests recorded so far, oldest first.
	 */
	public List<String> getLoadedAds() {
		return new ArrayList<String>(mLoadedAds);
	}
}

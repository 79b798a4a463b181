/*
 * Stand-in for the SmartAdServer Android SDK (com.smartadserver.android.library): an ad view that
 * records the ads asked for and shows an empty frame. It fetches and shows no ads.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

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

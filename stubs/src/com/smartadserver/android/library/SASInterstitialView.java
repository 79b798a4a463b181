/*
 * Stand-in for the SmartAdServer Android SDK (com.smartadserver.android.library): an
 * interstitial that records the ads asked for and, like the SDK's, covers its activity once an ad
 * is asked for, until a tap closes it. It fetches no ad, so the cover is the placeholder of
 * SASAdView.
 */
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen ad view, shown over the activity it was made with.
 */
public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(final Context pContext) {
		super(pContext);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View pView) {
				((ViewGroup) getParent()).removeView(SASInterstitialView.this);
			}
		});
	}

	/**
	 * Records the request and shows the interstitial over the activity's window.
	 */
	@Override
	public void loadAd(final int pSiteId, final String pPageId, final int pFormatId, final boolean pMaster,
			final String pTarget) {
		super.loadAd(pSiteId, pPageId, pFormatId, pMaster, pTarget);
		if (getParent() == null && getContext() instanceof Activity) {
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}

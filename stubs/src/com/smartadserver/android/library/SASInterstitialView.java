/*
 * Stand-in for the SmartAdServer Android SDK (com.smartadserver.android.library): an
 * interstitial that records the ads asked for; no ad is loaded, so it never covers the screen.
 */
package com.smartadserver.android.library;

import android.content.Context;

/**
 * Full-screen ad view.
 */
public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(final Context pContext) {
		super(pContext);
	}
}

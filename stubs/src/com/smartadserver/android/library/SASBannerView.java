/*
 * Stand-in for the SmartAdServer Android SDK (com.smartadserver.android.library): a banner that
 * records the ads asked for and shows the placeholder of SASAdView.
 */
package com.smartadserver.android.library;

import android.content.Context;

/**
 * Banner ad view, placed in a layout by the caller.
 */
public class SASBannerView extends SASAdView {

	public SASBannerView(final Context pContext) {
		super(pContext);
	}
}

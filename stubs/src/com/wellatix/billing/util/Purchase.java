/*
 * Stand-in for the in-app billing helper (com.wellatix.billing.util): an owned product.
 */
package com.wellatix.billing.util;

/**
 * A purchase of one SKU with the developer payload given when it was bought. Only code in this
 * package makes purchases; the billing stand-in itself never does.
 */
public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(final String pSku, final String pDeveloperPayload) {
		mSku = pSku;
		mDeveloperPayload = pDeveloperPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}

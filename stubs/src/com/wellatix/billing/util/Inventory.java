/*
 * Stand-in for the in-app billing helper (com.wellatix.billing.util): the products the user owns.
 */
package com.wellatix.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases by SKU, filled by the billing stand-in from the store account; only code in
 * this package can add purchases.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public Inventory() {
	}

	void addPurchase(final Purchase pPurchase) {
		mPurchases.put(pPurchase.getSku(), pPurchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}

	/**
	 * The purchase of pSku, or null when it is not owned.
	 */
	public Purchase getPurchase(final String pSku) {
		return mPurchases.get(pSku);
	}
}

package com.wellatix.billing.util;

/**
 * Test code only: puts purchases on the store account of the billing stand-in, which the app
 * itself can never do, so that a test can show the app in its paid state.
 */
public final class StoreAccount {

	private StoreAccount() {
	}

	/** Owns pSku, bought with the payload the app sends. */
	public static void own(String pSku) {
		IabHelper.sStorePurchases.add(new Purchase(pSku, "1007"));
	}

	/** Empties the account again. */
	public static void clear() {
		IabHelper.sStorePurchases.clear();
	}
}

/*
 * Stand-in for the in-app billing helper (com.wellatix.billing.util): a billing service that
 * always answers unpaid. Setup succeeds, the inventory holds the purchases of the store account,
 * which holds none, and every purchase ends without success. It checks no key and talks to no
 * store. Only code in this package can put a purchase on the account, and only a test does.
 */
package com.wellatix.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing helper whose answers arrive on the main thread, like a store's would.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** The purchases of the user's store account; nothing here buys, so it stays empty. */
	static final List<Purchase> sStorePurchases = Collections.synchronizedList(new ArrayList<Purchase>());

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone;
	private boolean mDisposed;

	/**
	 * The public key is not checked.
	 */
	public IabHelper(final Context pContext, final String pBase64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener pListener) {
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IabHelper is already set up");
		}
		post(new Runnable() {
			@Override
			public void run() {
				mSetupDone = true;
				pListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Answers with an inventory of the store account's purchases.
	 */
	public void queryInventoryAsync(final boolean pQuerySkuDetails, final QueryInventoryFinishedListener pListener) {
		checkSetupDone();
		post(new Runnable() {
			@Override
			public void run() {
				final Inventory aInventory = new Inventory();
				synchronized (sStorePurchases) {
					for (final Purchase aPurchase : sStorePurchases) {
						aInventory.addPurchase(aPurchase);
					}
				}
				pListener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
						aInventory);
			}
		});
	}

	/**
	 * Ends the purchase of pSku without success: the store sells nothing.
	 */
	public void launchPurchaseFlow(final Activity pActivity, final String pSku, final int pRequestCode,
			final OnIabPurchaseFinishedListener pListener, final String pExtraData) {
		checkSetupDone();
		Log.d(TAG, "purchase of " + pSku + " requested");
		post(new Runnable() {
			@Override
			public void run() {
				pListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: "
						+ pSku), null);
			}
		});
	}

	/**
	 * Returns false: no purchase flow waits for an activity result.
	 */
	public boolean handleActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
		return false;
	}

	/**
	 * Releases the helper; answers still pending are dropped.
	 */
	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
	}

	private void post(final Runnable pAnswer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					pAnswer.run();
				}
			}
		});
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
	}

	private void checkSetupDone() {
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up");
		}
	}

	public interface OnIabSetupFinishedListener {

		void onIabSetupFinished(IabResult pResult);
	}

	public interface QueryInventoryFinishedListener {

		void onQueryInventoryFinished(IabResult pResult, Inventory pInventory);
	}

	public interface OnIabPurchaseFinishedListener {

		void onIabPurchaseFinished(IabResult pResult, Purchase pInfo);
	}
}

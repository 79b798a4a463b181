/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar) and the push service
 * behind it: checks the device and the manifest, and keeps the registration state in
 * SharedPreferences. A registration is answered at once with a new registration id, as the push
 * service would answer it; no network is used.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Registration state of the app with the push service.
 */
public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_SENDER_IDS = "senderIds";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device lacks the Google services framework
	 * package that push messages need.
	 */
	public static void checkDevice(final Context pContext) {
		try {
			pContext.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException when the manifest does not declare the permission
	 * <package>.permission.C2D_MESSAGE.
	 */
	public static void checkManifest(final Context pContext) {
		final String aPermission = pContext.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			pContext.getPackageManager().getPermissionInfo(aPermission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + aPermission);
		}
	}

	/**
	 * The registration id kept for the app, or "" when it is not registered.
	 */
	public static String getRegistrationId(final Context pContext) {
		return getPreferences(pContext).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the app for messages of the given sender ids and keeps the new registration id
	 * that the push service gives it.
	 */
	public static void register(final Context pContext, final String... pSenderIds) {
		final String aSenderIds = TextUtils.join(",", pSenderIds);
		final String aRegId = UUID.randomUUID().toString();
		Log.d(TAG, "registered for senders " + aSenderIds);
		getPreferences(pContext).edit().putString(PROPERTY_SENDER_IDS, aSenderIds).putString(PROPERTY_REG_ID, aRegId)
				.commit();
	}

	/**
	 * Drops the kept registration id and sender ids.
	 */
	public static void unregister(final Context pContext) {
		Log.d(TAG, "unregister");
		getPreferences(pContext).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_SENDER_IDS).commit();
	}

	/**
	 * Releases what the registrar holds for pContext; it holds nothing between calls.
	 */
	public static void onDestroy(final Context pContext) {
		Log.d(TAG, "onDestroy");
	}

	private static SharedPreferences getPreferences(final Context pContext) {
		return pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

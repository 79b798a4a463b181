package com.wellatix.android.guide.gcm;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the device's push registration id with the app's push server.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	private static final String SERVER_URL = "https://push.registry.example/register_device.php?devicetoken=";

	private static final int TIMEOUT = 10000;

	private ServerUtilities() {
	}

	/**
	 * Must not run on the UI thread.
	 * 
	 * @return true if the server accepted the registration id
	 */
	public static boolean register(Context pContext, String pRegId) {
		HttpURLConnection aConnection = null;
		try {
			URL aUrl = new URL(SERVER_URL + URLEncoder.encode(pRegId, "UTF-8"));
			aConnection = (HttpURLConnection) aUrl.openConnection();
			aConnection.setConnectTimeout(TIMEOUT);
			aConnection.setReadTimeout(TIMEOUT);
			int aStatus = aConnection.getResponseCode();
			Log.d(TAG, "push registration answered " + aStatus);
			return aStatus == HttpURLConnection.HTTP_OK;
		} catch (Exception ex) {
			Log.e(TAG, "failed to register the device for push messages", ex);
			return false;
		} finally {
			if (aConnection != null) {
				aConnection.disconnect();
			}
		}
	}
}

package com.wellatix.android.guide.gttg;

import android.app.Application;
import android.content.Context;

/**
 * The application. It knows whether a guide's content is installed, and keeps the app's
 * properties in its SharedPreferences, where a key that was never saved reads "0".
 */
public class TTG_App extends Application {

	private static final String PREFS_NAME = "ttg_properties";

	/** the folder of the current guide under the files dir */
	public static final String PROP_CONTENTCODE = "contentcode";

	public static final String PROP_DEST_NAME = "dest_name";

	/** "true" when the guide has no English files */
	public static final String PROP_DE_ONLY = "de_only";

	/** "true" while ads are shown */
	public static final String PROP_USEADMOB = "useadmob";

	/** "true" or "false", set by the splash screen from its layout */
	public static final String PROP_ISTablet = "istablet";

	/** minutes of use */
	public static final String PROP_TimeUsed = "timeused";

	public static final String PROP_LATEST_APP_VERSION = "latest_app_version";

	/** milliseconds at the first start, sent to the servers */
	public static final String PROP_DEVICE_CODE = "device_code";

	/** "no" once the AR hint was shown */
	public static final String PROP_AR_INFO = "ar_info";

	public static final String PROP_COMMENTS_IS_USER_LOGGED_IN = "comments_is_user_logged_in";

	public static final String PROP_COMMENTS_USER_URL_PARA = "comments_user_url_para";

	private boolean mContentAvilable;

	public boolean isContentAvilable() {
		return mContentAvilable;
	}

	public void setContentAvilable(boolean pContentAvilable) {
		mContentAvilable = pContentAvilable;
	}

	public static String loadProp(Context pContext, String pKey) {
		return pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(pKey, "0");
	}

	public static void saveProp(Context pContext, String pKey, String pValue) {
		pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(pKey, pValue).commit();
	}
}

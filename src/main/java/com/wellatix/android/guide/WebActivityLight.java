package com.wellatix.android.guide;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellatix.android.guide.gttg.TTG_App;

/**
 * Plain web view on the page of extra web_url: the comments server's login, registration, profile
 * and terms of use. The pages report to the app by the page they go to next (parameter p):
 * <ul>
 * <li>p=loggedin: the user is logged in. Its other parameters identify the user to the comments
 * server; they are stored, with a leading "&amp;", as PROP_COMMENTS_USER_URL_PARA, and
 * PROP_COMMENTS_IS_USER_LOGGED_IN becomes "true". Result RESULT_OK.</li>
 * <li>p=logout: the user logs out. Result 101.</li>
 * <li>p=login: the user is to log in. Result 102.</li>
 * </ul>
 */
public class WebActivityLight extends Activity {

	private static final String TAG = "WebActivityLight";

	/** Result: the user logs out. */
	public static final int RESULT_LOGOUT = 101;
	/** Result: the user is to log in. */
	public static final int RESULT_LOGIN = 102;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		WebView aWebView = new WebView(this);
		setContentView(aWebView);
		aWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
				return report(pUrl);
			}
		});
		aWebView.loadUrl(getIntent().getStringExtra("web_url"));
	}

	/**
	 * Ends the screen with the result that the page pUrl reports.
	 * 
	 * @return whether pUrl is a report, which is not loaded
	 */
	private boolean report(String pUrl) {
		Uri aUri = Uri.parse(pUrl);
		String aPage = aUri.getQueryParameter("p");
		Log.d(TAG, "page " + pUrl);
		if ("loggedin".equals(aPage)) {
			StringBuilder aUserPara = new StringBuilder();
			for (String aPair : aUri.getEncodedQuery().split("&")) {
				if (aPair.length() > 0 && !aPair.startsWith("p=")) {
					aUserPara.append('&').append(aPair);
				}
			}
			TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN, "true");
			TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_COMMENTS_USER_URL_PARA, aUserPara.toString());
			setResult(RESULT_OK);
		} else if ("logout".equals(aPage)) {
			setResult(RESULT_LOGOUT);
		} else if ("login".equals(aPage)) {
			setResult(RESULT_LOGIN);
		} else {
			return false;
		}
		finish();
		return true;
	}
}

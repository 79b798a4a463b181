package com.wellatix.android.guide;

import android.app.Activity;

/**
 * Plain web view on the page of extra web_url, used for the comment server's login and terms.
 */
public class WebActivityLight extends Activity {
}

package com.wellatix.android.guide;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/**
 * Base of the screens that show an osmdroid (offline) map: an ActionBarSherlock activity that
 * holds the resource proxy its overlays are built with.
 */
public class OpenStreetMapActivity extends SherlockActivity {

	/**
	 * Set in onCreate, so subclasses can use it after calling super.onCreate.
	 */
	protected ResourceProxy mResourceProxy;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mResourceProxy = new DefaultResourceProxyImpl(this);
	}
}

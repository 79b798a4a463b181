/*
 * Hosts the points-of-interest map screen: it styles the action bar, fills the map container with
 * an online or offline map fragment, and routes the home button back to the menu's start activity,
 * trying several ways to resolve its class.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

public class PoiMapFragmentActivity extends FragmentActivity {

	/**
	 * The lint suppression covers the getActionBar calls below, which need a newer API level than
	 * the minimum.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//to start main activity when home button is pressed
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		//color of actionbar
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		init();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {

			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			// Keeps the simple name with its leading dot, e.g. "a.b.Main" gives ".Main", which is
			// then prefixed with this app's package name.
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(),this
					.getPackageName() + classNameforIntent);
			// Clears activities above an existing instance of the start activity instead of
			// stacking a new one.
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {// first try to start the activity under the application
					// package name
				this.startActivity(aIntent);

			} catch (Exception e) {
				try {// start with the activity's own class
					// This fresh intent carries no flags, so CLEAR_TOP is not applied on this
					// path.
					aIntent = new Intent(this,
							MenuHelper.getStartActivity(this));
					this.startActivity(aIntent);

				} catch (Exception e1) { // make combination of package name
											// and class name
					classNameforIntent = aIntent.getComponent()
							.getClassName()
							.substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: "+classNameforIntent);
					// If this start also fails, the exception leaves the method.
					aIntent.setClassName(this.getPackageName(),
							this.getPackageName() + classNameforIntent);
					this.startActivity(aIntent);
				}
			}
			
		}
		
		// Reached for every item, including home after it was handled.
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		setContentView(R.layout.poi_map);

		// The choice is made once, when the screen is created.
		if (TabletHelper.isOffline(getApplicationContext()) == false) {
			PoiMapFragmentOnline onlineMap = new PoiMapFragmentOnline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mapview, onlineMap).commit();
		} else {
			PoiMapFragmentOffline offlineMap = new PoiMapFragmentOffline();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mapview, offlineMap).commit();
		}
	}
}

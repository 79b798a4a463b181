package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet menu screen: TravelMenuList_Fragment in R.id.listview beside a detail pane in
 * R.id.detailview (layout tabletsplitview); the list pane reads the extras tlc.title and
 * tlc.displaycontext. The other split screens subclass it and put their own list pane there.
 */
public class TravelMenuFragmentActivity extends FragmentActivity {

	private static final String TAG = "TravelMenuFragmentActivity";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// the list pane shows its loading in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		setContentView(R.layout.tabletsplitview);
		// a recreated activity gets its panes back from the fragment manager
		if (pSavedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.listview, newListPane()).commit();
		}
	}

	/**
	 * The fragment of the list pane.
	 */
	protected Fragment newListPane() {
		return TravelMenuList_Fragment.newInstance();
	}

	/**
	 * Shows the items of pItems that have a location on the map in the detail pane, the online
	 * or the offline one as TabletHelper says; a tapped balloon shows its item through the list
	 * pane's showDetail. Without such items the pane shows the placeholder.
	 * 
	 * @return whether the map is shown
	 */
	boolean showMapPane(final List<TravelItem> pItems) {
		List<TravelItem> aLocated = new ArrayList<TravelItem>();
		for (TravelItem aItem : pItems) {
			if (aItem.hasLocation()) {
				aLocated.add(aItem);
			}
		}
		Fragment aPane = TravelMenuDetailDummy.newInstance();
		if (!aLocated.isEmpty()) {
			aPane = TabletHelper.isOffline(this) ? TravelMenuOfflineMap_Fragment.newInstance(null, aLocated, null)
					: TravelMenuOnlineMap_Fragment.newInstance(null, aLocated, null);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aPane).commit();
		return !aLocated.isEmpty();
	}

	/**
	 * Home opens the start screen: the app's own class of that name, else the library class.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setClassName(getPackageName(), getPackageName() + "." + MenuHelper.getStartActivity(this).getSimpleName());
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception aEx) {
				Log.d(TAG, "no start screen in the app package: " + aEx);
				startActivity(new Intent(this, MenuHelper.getStartActivity(this)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}

package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.TravelDetailHelper;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

/**
 * Detail screen of one travel item (extras tlc.travelitem and tlc.title): image, headline,
 * category, description, contact fields, the user's note and the comments, with a row of actions
 * (phone, email, website, navigation, booking website, adding to the watchlist) for the fields the
 * item has, shown through TravelDetailHelper as in the tablet detail pane. The gttg screens extend
 * it and relabel its buttons.
 */
public class TravelDetailActivity extends SherlockActivity {

	protected TravelItem mTravelItem;
	protected WatchlistRepository mWatchlistHandler;
	private TravelDetailHelper mDetailHelper;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.travel_detail);
		mTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		mWatchlistHandler = new WatchlistRepository(this);
		mDetailHelper = new TravelDetailHelper(this, null, findViewById(android.R.id.content), mTravelItem, mWatchlistHandler) {
			@Override
			protected void showImpressionView(int pImageResourceId, String pImageName) {
				if (pImageResourceId != 0) {
					TravelDetailActivity.this.showImpressionView(pImageResourceId);
				} else {
					TravelDetailActivity.this.showImpressionView(pImageName);
				}
			}
		};

		String aTitle = getIntent().getStringExtra("tlc.title");
		if (aTitle != null) {
			setTitle(aTitle);
		}
		// a dialog theme has no action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("DISABLE_HOME", false));
		}

		mDetailHelper.init();
		initFooter();
		initDetailFooter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuActionsHelper.createMenu(this, pMenu, R.menu.actionbar);
		return true;
	}

	/**
	 * The map entry shows only for an item with a location.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		pMenu.findItem(R.id.menu_map).setVisible(mTravelItem.hasLocation());
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (MenuActionsHelper.onSelect(this, pItem)) {
			return true;
		}
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (pItem.getItemId() == R.id.action_bar_search) {
			return onSearchRequested();
		}
		if (pItem.getItemId() == R.id.menu_map) {
			FooterHelper.showPoiMap(this, mTravelItem);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	/**
	 * The map footer with the screen title; its map button shows the item on the map.
	 */
	protected void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
	}

	/**
	 * Shows the action buttons for the fields the item has; the others stay hidden.
	 */
	public void initDetailFooter() {
		mDetailHelper.initDetailFooter();
	}

	public boolean isOnline() {
		return mDetailHelper.isOnline();
	}

	/**
	 * Shows the bundled picture pImageResourceId full screen.
	 */
	protected void showImpressionView(int pImageResourceId) {
		startActivity(TravelDetailHelper.impressionIntent(this, pImageResourceId, null));
	}

	/**
	 * Shows the picture file pImageName full screen.
	 */
	protected void showImpressionView(String pImageName) {
		startActivity(TravelDetailHelper.impressionIntent(this, 0, pImageName));
	}

	protected void showPhone() {
		mDetailHelper.showPhone();
	}

	protected void showEmail() {
		mDetailHelper.showEmail();
	}

	protected void showNavigation() {
		mDetailHelper.showNavigation();
	}

	protected void showBookingWebsite(String pUrl) {
		mDetailHelper.showBookingWebsite(pUrl);
	}

	protected void addToWatchlist() {
		mDetailHelper.addToWatchlist();
	}

	/**
	 * Stores the edited note or the new comment.
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		mDetailHelper.onActivityResult(pRequestCode, pResultCode, pData);
	}
}

package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu list screen of a display context (phone twin of fragments.TravelMenuList_Fragment): the
 * intro header, one row per further item in the row form of the screen type, and the map footer.
 * The rows are built on a worker thread; a tap opens the screen that DisplayController resolves
 * for the item.
 */
public class TravelMenuActivity extends ImageActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "TravelMenuActivity";

	protected DisplayContext mDisplayContext;
	protected TravelItem mIntroItem;
	protected String mTitle;

	/** the rows; for the screen types with ads the list shows mListAdapterAd, which wraps it */
	protected AbstractLocationAwareAdapter mListAdapter;
	private AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;

	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;

	/**
	 * Resolved intents per item, filled by the loader thread and read by taps; a failed lookup
	 * stores nothing and is retried on the next call.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Bundle aBundle = getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		setTitle(mTitle);

		setContentView(R.layout.main);
		initFooter();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLocationEnabled && mListAdapter != null) {
			// drops an accuracy suffix left by updateTitle
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationEnabled && mListAdapter != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	/**
	 * Called by the adapter on each location fix: appends the fix accuracy to the title, for
	 * example "Sights / Accuracy 25 m".
	 */
	public void updateTitle(Location pLocation) {
		if (pLocation != null && pLocation.hasAccuracy()) {
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " "
					+ LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}

	/**
	 * Builds the adapter and starts location on a worker thread, then shows the list on the UI
	 * thread.
	 */
	void init() {
		setProgressBarIndeterminateVisibility(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				initAdapter();
				if (mListAdapter == null) {
					// a failed load shows as an empty list
					mListAdapter = new MenuScreen1Adapter(TravelMenuActivity.this, R.layout.menu_screen_1, new ArrayList<TravelItem>());
				}
				if (mLocationEnabled) {
					initLocation();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	/** The title footer with home and map buttons; the map button shows only for geo items. */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptMap(this, aView, mDisplayContext);
	}

	/**
	 * Resolves every item's intent up front, then picks the row adapter by screen type. Any
	 * failure is logged and leaves mListAdapter null.
	 */
	public void initAdapter() {
		try {
			List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}

			String aIcon = mDisplayContext.getmSourceTravelItem().getIcon();
			switch (mDisplayContext.getScreenType()) {
			case menu_screen_1:
				mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
				break;
			case menu_screen_2:
				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems, this, aIcon);
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, R.layout.menu_screen_2,
						aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(this);
				break;
			case menu_screen_3:
			case menu_screen_tour_list_route_me:
				mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			case menu_screen_4:
				mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems, this, aIcon);
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, R.layout.menu_screen_4,
						aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(this);
				break;
			case menu_screen_5:
				mListAdapter = new MenuScreen5Adapter(this, R.layout.menu_screen_5, aTravelItems, this, aIcon);
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, R.layout.menu_screen_5,
						aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(this);
				break;
			case menu_screen_2_simple_route:
				mListAdapter = new MenuScreenSimpleRouteAdapter(this, R.layout.menu_screen_4, aTravelItems, this,
						aIcon);
				mListAdapter.setCallback(this);
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, "failed to init tlc list adapter", ex);
		}
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mListAdapter.init(aLocationManager);
	}

	void initList() {
		if (mIntroItem != null) {
			HeaderHelper aHeaderHelper = new HeaderHelper(this);
			aHeaderHelper.setupHeader(mIntroItem);

			// With contact, website or coordinates the header opens the intro item's detail
			// instead of expanding its text.
			if ((mIntroItem.getPhone() != null) || (mIntroItem.getEmail() != null)
					|| (mIntroItem.getContactData() != null) || (mIntroItem.getWebsite() != null)
					|| (mIntroItem.getLatitude() != null) || (mIntroItem.getLongitude() != null)) {
				findViewById(R.id.contentmaintext).setOnClickListener(this);
				findViewById(R.id.contentmainexpand).setOnClickListener(this);
			}
		}

		ListView aListView = getListView();
		aListView.setAdapter(mListAdapterAd != null ? mListAdapterAd : mListAdapter);
		aListView.setOnItemClickListener(this);

		if (mListAdapter.getCount() > 100) {
			mFastScrollEnabled = true;
		}
		aListView.setFastScrollEnabled(mFastScrollEnabled);

		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		}
	}

	/**
	 * Returns the cached intent for the item or resolves it once; null when resolution fails.
	 * Synchronized because the loader thread and taps both call it.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception ex) {
				Log.e(TAG, "failed to load travelitem context", ex);
			}
		}
		return aIntent;
	}

	/** A tap on the intro header (set only when the intro has contact data) opens its detail. */
	@Override
	public void onClick(View pView) {
		show(mIntroItem);
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
		show((TravelItem) pParent.getItemAtPosition(pPosition));
	}

	/**
	 * Opens the item's screen. A target that gets its own travel item is titled with the list
	 * title, any other with the item's headline. A class the manifest lacks is retried in this
	 * app's package, then in the sibling "ttg" package.
	 */
	private void show(TravelItem pTravelItem) {
		Intent aIntent = lookupContext(pTravelItem);
		if (aIntent == null) {
			return;
		}
		if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
			onSearchRequested();
			return;
		}
		if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
			aIntent.putExtra("tlc.title", mTitle);
		} else {
			aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
		}

		try {
			startActivity(aIntent);
		} catch (Exception ex) {
			try {
				String aClassName = aIntent.getComponent().getClassName();
				aClassName = aClassName.substring(aClassName.lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + aClassName);
				startActivity(aIntent);
			} catch (Exception ex2) {
				try {
					String aClassName = aIntent.getComponent().getClassName();
					aClassName = aClassName.substring(aClassName.lastIndexOf("."));
					String aPackage = getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg";
					aIntent.setClassName(getPackageName(), aPackage + aClassName);
					startActivity(aIntent);
				} catch (Exception ex3) {
					Log.e(TAG, "failed to start " + aIntent, ex3);
				}
			}
		}
	}
}

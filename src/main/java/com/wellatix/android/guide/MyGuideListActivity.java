/*
 * Shows the "myguide" travel content as a tappable list and opens the screen each entry resolves
 * to. onCreate reads the title, display context and feature flags from the launching intent; every
 * onResume calls init, which builds the adapter and pre-resolves item intents on a background
 * thread, binds the list on the UI thread, then starts location tracking if enabled. Resolved
 * intents are cached in mContextMap, which the loader thread fills and item clicks read. onPause
 * and onResume switch the adapter's location updates off and on.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGuideListActivity extends ImageActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read from the "tlc.displaycontext" extra; supplies the intro header item, the location flag,
	 * the fallback item list and the icon handed to the adapter.
	 */
	public DisplayContext mDisplayContext;
	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	protected AbstractLocationAwareAdapter mListAdapter;

	protected String mTitle;
	protected boolean mFastScrollEnabled;
	protected TravelItem mIntroItem;

	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;
	
	/**
	 * Cache of resolved intents per item, shared between the loader thread and the UI thread; only
	 * touched through the synchronized lookupContext.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Window features must be requested before any content view is set, which is why this
		// happens here and setContentView waits until init runs from onResume.
		if (getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
		// The launching intent must carry extras with a "tlc.displaycontext" value; without them
		// the calls below throw and creation fails.
		Bundle aBundle = this.getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		// Absent extras leave fast scroll off and search on.
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);
		setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search and location ids are consumed here and report true; any other id goes to the
		// superclass.
		boolean aRetval = true;
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			break;
		default:
			aRetval = super.onOptionsItemSelected(item);
		}
		return aRetval;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Rebuilds the start activity's simple class name inside this app's package: for start
			// class "a.b.Start" and package "x.y" the target becomes "x.y.Start", since the
			// substring keeps the leading dot. If that launch throws, the unmodified class is
			// tried, then the rewrite once more; the event is always passed on to the superclass
			// afterwards.
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception ex) {
				try {
				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(aIntent);
				} catch (Exception ex2) {
					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent);
					aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
    public boolean onSearchRequested() {
		// When search is disabled no search UI appears and false is returned.
		return mSearchEnabled ? super.onSearchRequested() : false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A screen view is sent under the title only when one was supplied.
		if (mTitle != null) {
			 EasyTracker.getInstance().setContext(this.getApplicationContext());
		      Tracker tr = EasyTracker.getTracker();
		      tr.sendView(mTitle);
			}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The disable is posted to the main thread and so runs after onPause has returned.
		if (mLocationEnabled && mListAdapter != null) {
			(new Handler()).post(new Runnable() {

				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("onResume", "onResume myguide list");
		// init runs on every resume, so content is reread and the list and adapter are rebuilt
		// each time the activity comes back.
		init();
		// mListAdapter is read when the posted runnable executes, which may be before or after the
		// background load replaces it.
		if (mLocationEnabled && mListAdapter != null) {
			setTitle(mTitle);
			(new Handler()).post(new Runnable() {

				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	public void updateTitle(Location pLocation) {
	    Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
	    
		// The title changes only for a non-null location that reports accuracy; otherwise it stays
		// as it is.
		if (pLocation != null && pLocation.hasAccuracy())
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
	}

	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		// Order matters: the adapter must exist before initList binds it, so binding is posted to
		// the UI thread only after initAdapter returns; initLocation then runs on this thread and
		// may start before that posted binding has run.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				initAdapter();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				if (mLocationEnabled)
					initLocation();

			}
		}, "Loading and calculate");
		thread.start();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) this
				.findViewById(R.id.footer_stub);
		// A ViewStub can be inflated once; after inflation it leaves the hierarchy and a second
		// lookup by this id finds nothing.
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView
				.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptHome(this, aView);
	}
	
	public void initAdapter() {
		try {
			TravelContent aTravelContent = TravelContentRepository
					.readContent(this,
							"myguide");
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
			// A content file with no item list falls back to the display context's items, and that
			// list is then extended in place.
			if(aTravelItems == null)
				aTravelItems = mDisplayContext.getAllItems();
			// Append empty Item
			TravelItem btnItem = new TravelItem();
			btnItem.setDescription("-");
			btnItem.setCat("-");
			btnItem.setHeadline("-");
			aTravelItems.add(btnItem);
			
			// Resolve and cache the intent of every item
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}
			final AbstractLocationAwareAdapter aOldAdapter = mListAdapter;
			mListAdapter = new MenuScreenMyGuideAdapter(
					this, 
					R.layout.menu_screen_2, 
					aTravelItems, 
					this, 
					mDisplayContext.getmSourceTravelItem().getIcon(), 
					aTravelItems.size(),
					this
			);
			mListAdapter.setCallback(this);
			// The adapter of an earlier resume is replaced, so its location updates stop with it; on
			// the UI thread, after any enabling that onResume posted for it.
			if (aOldAdapter != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						aOldAdapter.disableLocationUpdates();
					}
				});
			}
			
		} catch (Exception ex) {
			Log.e(MyGuideListActivity.class.getName(),
					"failed to init tlc list adapter",
					ex);
		}
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		// initAdapter leaves no adapter when the content cannot be read.
		if (mListAdapter != null) {
			mListAdapter.init(aLocationManager);
		}
	}

	void initList() {
		if (mIntroItem != null) {
			HeaderHelper aHeaderHelper = new HeaderHelper(this);
			aHeaderHelper.setupHeader(mIntroItem);
		}
		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		// A long press on an entry opens its sharing; the last row holds the new-entry button.
		aListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				if (pPosition == pAdapterView.getCount() - 1)
					return false;
				Intent aIntent = new Intent(MyGuideListActivity.this, FacebookPublishActivity.class);
				aIntent.putExtra("tlc.travelitem", (TravelItem) pAdapterView.getItemAtPosition(pPosition));
				startActivity(aIntent);
				return true;
			}
		});
		aListView.setFastScrollEnabled(mFastScrollEnabled);
	}

	/**
	 * Synchronized because the loader thread and click handling both call it. A failed resolution
	 * returns null and is not cached, so the next call tries again.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if(aIntent == null) {
			try {
				aIntent = DisplayController.handle(
						getApplicationContext(),
						pTravelItem
				);
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception ex) {
				Log.e(StartActivity.class.getName(),
						"failed to show load travelitem context",
						ex);
			}
		}
		return aIntent;
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
	    Log.d("hier", "Bts");
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent;
		try {
			aIntent = lookupContext(aTravelItem);
			// Without a travel item extra the title is the item's headline. Otherwise it is the
			// list title, and if the item refers to another file the referenced item is loaded
			// from refFile + ".tlc" and replaces both extra and title. These extras are written
			// into the cached intent, so they persist for later clicks.
			if(aIntent.getExtras() == null || aIntent.getExtras().getSerializable("tlc.travelitem") == null){
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
			} else {
				aIntent.putExtra("tlc.title", mTitle);
				if(aTravelItem.getRefId() != null && aTravelItem.getRefFile() != null){
					aTravelItem = TravelContentRepository.readContentItem(this, aTravelItem.getRefFile() + ".tlc", aTravelItem.getRefId());
					Log.d("TOC", "TOC comment set poi item " + aTravelItem);
					
					aIntent.putExtra("tlc.travelitem", aTravelItem);
					
					aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				} 
			}
		} catch (Exception ex) {
			// Any failure above, including a null intent from lookupContext, ends the click
			// silently.
			return;
		}
		// Launch fallbacks: the resolved component as is; then the same simple class name in this
		// package; then in a sibling "ttg" package, e.g. package "a.b.c" with class "x.y.Z" gives
		// "a.b.ttg.Z".
		try {
			startActivity(aIntent);
		} catch (Exception ex) {
			try {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception ex2) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.')+1) + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception ex3) {
				Log.e(getClass().getName(), "failed", ex3);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
			try {
				// The cast throws for views that are not Buttons; that is caught and logged, so
				// only Buttons open MyGuideNewActivity.
				Button button = (Button) v;
				
				Intent aIntent = new Intent(this, MyGuideNewActivity.class);
				startActivity(aIntent);
			} catch (Exception ex) {
				Log.e(getClass().getName(), "failed to show new My Guide Activity", ex);
			}
	}
	

}

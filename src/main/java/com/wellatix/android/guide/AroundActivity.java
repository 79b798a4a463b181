/*
 * Lists the around points of interest from the content resources named by the intent's travel
 * item, sorted by distance, with a footer that holds a map link and a category filter. init loads
 * content on a worker thread, then on the UI thread connects the adapter to the LocationManager,
 * trims the list to max_show_Around entries and binds it. The first load also builds filter_names,
 * selectionMapping and filterSet, with one entry for each resource whose intro item has a type or
 * headline. The filter dialog edits filterSet, and confirming it reloads only the resources still
 * checked. Location updates stop on pause and resume on resume.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AroundActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
	
	/**
	 * Option-menu item ids, checked in onOptionsItemSelected.
	 */
	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;

	/**
	 * Replaced with a new adapter on every load or filter refresh; onPause and onResume switch its
	 * location updates.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	private List<TravelItem> mAllItems;
	/**
	 * Stays true only when max_show_Around parses as an integer; in that case initLocation trims
	 * the list to toShow entries.
	 */
	public boolean showNotAll = true;
	private TravelItem mAround;
	private String mTitle = null ;
	private boolean singleSelect = false;
	private View footerView;
	/**
	 * Dialog labels, one for each filterable resource. filterSet is sized from this list, and
	 * selectionMapping gives each filter position's index into mAround.getContents().
	 */
	private Vector<String> filter_names;
	/**
	 * Checked state of each filter; true means that resource's items are loaded. All entries are
	 * true after the first load.
	 */
	private boolean[] filterSet;
	private Vector<Integer> selectionMapping;
	public int toShow;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// requestWindowFeature must come before setContentView, which runs in init(), so both
		// window features are requested before init() is called.
		if (getString(R.string.hide_title).equals("yes")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		mAround = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
		// Enables the spinner that init shows while content loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setTitle(R.string.m_desc_around);
		// Kept so onResume can restore the title.
		mTitle=getTitle().toString();
		try {
			// For example, "20" caps the list at 20 entries. A value that is not a number throws,
			// showNotAll becomes false, and the full list is shown.
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception e) {
			showNotAll=false;
		}
		Log.d("AroundActivity", "NearMe AroundActivity toShow "+toShow);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is created on the loading thread, so it may still be null if the activity
		// pauses before loading finishes.
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		super.onResume();
		if (mListAdapter != null) {
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	/**
	 * The layout is set first, so the UI-thread steps find their views. Loading runs off the UI
	 * thread, and the adapter work and binding then run on the UI thread. initLocation runs before
	 * initList, so the list is trimmed before the ListView shows it.
	 */
	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		initFooter();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				runOnUiThread(new Runnable() {
					public void run() {
						initLocation();
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	void initMapForFooter() {
		// The flag passed is true when the whole list is shown. The current filter state goes
		// along with it.
		FooterHelper.initNearMeMap(this, this.footerView, this.mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);
	}

	/**
	 * Inflating replaces the ViewStub with footer_near_me, so it can run only once for a layout.
	 * footerView is the view that initRefresh and initMapForFooter later use.
	 */
	void initFooter() {
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_near_me);
		final View aView = aViewStub.inflate();
		initFilter(this, aView);
		footerView = aView;
		// show footer info
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_around);
		FooterHelper.adaptNearMeMap(this, aView);
	}

	void initAdapter() {
		// Starts with an empty list, so the adapter never receives null even if loading throws.
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocation(getResources());
		} catch (Exception ex) {
			Log.e(AroundActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);
	}

	/**
	 * Same as initAdapter, but loads only the resources the filter allows.
	 */
	void initAdapterRefresh() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocationRefresh(getResources());
		} catch (Exception ex) {
			Log.e(AroundActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);
	}

	/**
	 * Contents index i is loaded when it has no filter entry or its entry is checked. For example,
	 * with contents [a,b,c], selectionMapping [0,2] and filterSet [true,false], a is loaded (entry
	 * 0 is checked), b is loaded (no entry) and c is skipped. This requires loadAllWithLocation to
	 * have run first; otherwise selectionMapping is null, and the caught exception leaves an empty
	 * list.
	 */
	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			String[] aAroundResources = mAround.getContents();

			for (int i = 0; i < aAroundResources.length; i++) {
				if (selectionMapping.indexOf(i) == -1 || filterSet[selectionMapping.indexOf(i)]) {
					String aAroundResource = aAroundResources[i];
					String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
					String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
					if (aResourceId != 0) {
						// Reads the content by resource id, passing the icon name taken from the
						// entry.
						TravelContent aTravelContent = TravelContentRepository.readContent(this, pResources, aResourceId, aIconName, aResourceName);

						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Connects the adapter to the system LocationManager before any trimming.
		mListAdapter.init(aLocationManager);

		if (this.showNotAll) {
			// Removes from the end of the adapter's current order until at most toShow items
			// remain; 35 items with toShow 20 removes 15.
			while (mListAdapter.getCount() > this.toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
			}
		}
	}

	void initList() {
		// The footer map is set up only after the list is bound, so it gets the new adapter.
		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);

		initMapForFooter();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent = null;
		try {
			// DisplayController chooses which screen and intent fit the item.
			aIntent = DisplayController.handle(this, aTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (aIntent == null) {
			return;
		}
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
		// Tries three launches in turn. The first uses the intent as built. The second moves the
		// class into this app's package. The third moves it into a sibling package named "ttg":
		// for example, "x.y.guide" with class ".Detail" becomes "x.y.ttg.Detail". Only the last
		// failure is logged.
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			try {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e2) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1)+"ttg"+classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3);
				}
			}
			
		}

	}

	/**
	 * Parses each "name%icon.ext" entry the same way as the refresh loader, but uses no filter. It
	 * also rebuilds filter_names and selectionMapping from scratch. A resource gets a filter entry
	 * when its intro item has a type or a headline, and its label is the first type if present,
	 * otherwise the headline.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			String[] aAroundResources = mAround.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(this, pResources, aResourceId, aIconName, aResourceName);

					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}

					if (aTravelContent.getIntroItem() != null && (aTravelContent.getIntroItem().getTypes() != null || aTravelContent.getIntroItem().getHeadline() != null)) {
						if (aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes()[0] != null) {
							filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);
						} else if (aTravelContent.getIntroItem().getHeadline() != null) {
							filter_names.add(aTravelContent.getIntroItem().getHeadline());
						}
						// Records the contents index i, so loadAllWithLocationRefresh can map this
						// filter position back to its resource.
						selectionMapping.add(i);
					}
				}
			}
			// Allocated only when the loop finishes without an exception, with every filter
			// checked.
			filterSet = new boolean[filter_names.size()];
			for (int y = 0; y < filterSet.length; y++) {
				filterSet[y] = true;
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}

	private void initFilter(Activity pActivity, View pView) {
		pView.findViewById(R.id.button_filter).setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

		// The drawable is looked up by name at run time; getIdentifier returns 0 when the app has
		// no drawable called "filter_off".
		int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
		Log.d("Identifier", " "+aIdentifier);
	    aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter));
		// Android's dialog writes each toggle straight into filterSet, so the multi-choice
		// listener below needs no code. Changes stay in the array even if the dialog is dismissed,
		// and they take effect at the next OK.
		builder.setMultiChoiceItems(filter_names.toArray(new String[0]), filterSet, this);
		builder.setPositiveButton("OK", this);
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) { 
	} 

	/**
	 * OK triggers the reload; which button was pressed is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		initRefresh();
	}

	private void initRefresh() {
		// The footer map and icon are updated from the new filterSet before the reload, so the map
		// still gets the previous adapter. The reload itself then follows the same thread pattern
		// as init.
		initMapForFooter();
		changeFilterIcon(this, footerView);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapterRefresh();
				runOnUiThread(new Runnable() {
					public void run() {
						initLocation();
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	private void changeFilterIcon(Activity pActivity, View pView) {
		boolean filter = false;
		// Any unchecked filter shows filter_on; for example [true,false] gives filter_on and
		// [true,true] gives filter_off. The button stays visible in both cases.
		for (int i = 0; i < filterSet.length; i++) {
			if (filterSet[i] == false) {
				filter = true;
			}
		}
		if (filter) {
			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			final ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getPackageName());
			Log.d("Identifier", " "+aIdentifier);
		    aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		} else {
			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			final ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
			Log.d("Identifier", " "+aIdentifier);
		    aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		}
	}

}

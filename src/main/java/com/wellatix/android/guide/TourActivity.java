package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.map.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tour screen on the online (Google) map; TourActivityOffline is its osmdroid twin. Lists the
 * stops of the tour of the display context, each as a section row with its detail row below, next
 * to a map with a pin for each located stop and the route line of the intro item. Scrolling the
 * list centres the map on the stop at the top and marks its pin and its number; a tap on a row
 * opens the stop.
 */
public class TourActivity extends SherlockMapActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "TourActivity";

	private String mTitle;
	private DisplayContext mDisplayContext;
	private boolean mLocationEnabled;
	private MenuScreenTourAdapter mListAdapter;
	private MapView mMapView;
	private MyLocationOverlay mMyLocation;
	/**
	 * Pins of the located stops, in the order of mGeoItems; null until the list is shown.
	 */
	private PoiItemizedTourOverlay mPoiLocation;
	private List<TravelItem> mGeoItems;
	/**
	 * Resolved launch intents per stop, filled on the loading thread and read by row taps.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * List position of the section row of the focused stop.
	 */
	private int mFocusedSectionIndex = 0;

	@Override
	protected void onCreate(final Bundle pIcicle) {
		super.onCreate(pIcicle);
		final Bundle aBundle = getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		// The launching intent must carry the display context of the tour.
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mLocationEnabled = mDisplayContext.isLocationEnabled();

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		return MenuActionsHelper.onSelect(this, pItem) ? true : super.onOptionsItemSelected(pItem);
	}

	/**
	 * Sets the layout and the map, then builds the adapter (and its intents) on a loading thread;
	 * the list, the pins and the route follow on the UI thread.
	 */
	void init() {
		setContentView(R.layout.main_with_map);
		initMap();
		setProgressBarIndeterminateVisibility(true);
		final Thread aDataThread = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				if (mLocationEnabled && mListAdapter != null) {
					mListAdapter.init((LocationManager) getSystemService(Context.LOCATION_SERVICE));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						initPois();
						showPoiLocation();
						initRoute();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		aDataThread.start();
	}

	void initMap() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(14);
		mMyLocation = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();
	}

	/**
	 * Resolves the intent of every stop and builds the tour adapter over the stops, each listed
	 * twice in a row ([A, B] gives [A, A, B, B]): the section row, then the detail row.
	 */
	void initAdapter() {
		final List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
		final List<TravelItem> aTourItems = new ArrayList<TravelItem>(aTravelItems.size() * 2);
		for (final TravelItem aTravelItem : aTravelItems) {
			lookupContext(aTravelItem);
			aTourItems.add(aTravelItem);
			aTourItems.add(aTravelItem);
		}
		mListAdapter = new MenuScreenTourAdapter(this, R.layout.menu_screen_2, aTourItems,
				mDisplayContext.getmSourceTravelItem().getIcon());
	}

	/**
	 * Shows the adapter; an empty tour turns the progress text into a "no content" note.
	 */
	void initList() {
		final PinnedSectionListView aListView = (PinnedSectionListView) findViewById(android.R.id.list);
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setOnScrollListener(this);
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.GONE);
			final TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		} else {
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the pins of the located stops; a stop with a filename gets its own pin
	 * "pinn_<filename>", the others the default marker.
	 */
	void initPois() {
		final Drawable aMarker = getResources().getDrawable(R.drawable.marker);
		aMarker.setDither(true);
		aMarker.setAlpha(200);
		mGeoItems = mDisplayContext.getGeoItems();
		mPoiLocation = new PoiItemizedTourOverlay(aMarker, mMapView, mGeoItems);
		mMapView.getOverlays().add(mPoiLocation);
	}

	/**
	 * Draws the route of the intro item's filename, read as "lat,lon#lat,lon#..." in degrees; a
	 * tour without one gets no line.
	 */
	void initRoute() {
		final TravelItem aIntroItem = mDisplayContext.getIntroItem();
		if (aIntroItem == null || aIntroItem.getFilename() == null) {
			return;
		}
		final List<GeoPoint> aGeoPoints = new ArrayList<GeoPoint>();
		for (final String aPath : aIntroItem.getFilename().split("#")) {
			final String[] aLatLon = aPath.split(",");
			aGeoPoints.add(new GeoPoint((int) (Double.parseDouble(aLatLon[0]) * 1E6),
					(int) (Double.parseDouble(aLatLon[1]) * 1E6)));
		}
		mMapView.getOverlays().add(new RouteFullPathOverlay(aGeoPoints));
	}

	/**
	 * Centres the map on the first pin.
	 */
	void showPoiLocation() {
		if (mPoiLocation.size() > 0) {
			mMapView.getController().animateTo(mPoiLocation.getItem(0).getPoint());
		}
	}

	/**
	 * Caches the intent that DisplayController resolves for the stop; a failed lookup is logged
	 * and gives null.
	 */
	private synchronized Intent lookupContext(final TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch (final Exception e) {
				Log.e(TAG, "failed to load the context of " + pTravelItem.getHeadline(), e);
			}
		}
		return aIntent;
	}

	/**
	 * Opens the tapped stop. The title is the stop's headline, or this screen's title when the
	 * stop's screen shows a travel item of its own.
	 */
	public void onItemClick(final AdapterView<?> pAdapterView, final View pView, final int pPosition, final long pId) {
		final TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		final Intent aIntent = lookupContext(aTravelItem);
		if (aIntent == null) {
			return;
		}
		// search items open the search dialog
		if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
			onSearchRequested();
			return;
		}
		if (aIntent.getExtras() == null || aIntent.getExtras().getSerializable("tlc.travelitem") == null) {
			aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
		} else {
			aIntent.putExtra("tlc.title", mTitle);
		}
		startActivity(aIntent);
	}

	public void onScroll(final AbsListView pView, final int pFirstVisibleItem, final int pVisibleItemCount,
			final int pTotalItemCount) {
		final int aSectionIndex = pFirstVisibleItem - pFirstVisibleItem % 2;
		if (aSectionIndex != mFocusedSectionIndex && mPoiLocation != null) {
			focus(aSectionIndex);
		}
	}

	public void onScrollStateChanged(final AbsListView pView, final int pScrollState) {
	}

	/**
	 * Moves the focus to the stop whose section row is at pSectionIndex: the map centres on its
	 * pin, which gets the icon "f_pinn_<filename>" while the previous stop's pin gets
	 * "pinn_<filename>" back, and the list marks its number.
	 */
	private void focus(final int pSectionIndex) {
		final TravelItem aOldItem = mListAdapter.getItem(mFocusedSectionIndex);
		final TravelItem aNewItem = mListAdapter.getItem(pSectionIndex);
		setPin(aOldItem, "pinn_");
		final OverlayItem aNewPin = setPin(aNewItem, "f_pinn_");
		if (aNewPin != null) {
			mMapView.getController().animateTo(aNewPin.getPoint());
		}
		mFocusedSectionIndex = pSectionIndex;
		mListAdapter.setFocusedItem(pSectionIndex);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives the pin of the stop the icon pPrefix + filename (anchored at its bottom centre) and
	 * returns the pin; null when the stop has no pin.
	 */
	private OverlayItem setPin(final TravelItem pTravelItem, final String pPrefix) {
		final int aIndex = mGeoItems.indexOf(pTravelItem);
		if (aIndex == -1) {
			return null;
		}
		final OverlayItem aPin = mPoiLocation.getItem(aIndex);
		if (pTravelItem.getFilename() != null) {
			final Drawable aMarker = getResources().getDrawable(
					getResources().getIdentifier(pPrefix + pTravelItem.getFilename(), "drawable", getPackageName()));
			aMarker.setBounds(-aMarker.getIntrinsicWidth() / 2, -aMarker.getIntrinsicHeight(),
					aMarker.getIntrinsicWidth() / 2, 0);
			aPin.setMarker(aMarker);
		}
		return aPin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMyLocation.enableMyLocation();
		if (mLocationEnabled && mListAdapter != null) {
			mListAdapter.enableLocationUpdates();
		}
	}

	@Override
	protected void onPause() {
		mMyLocation.disableMyLocation();
		if (mListAdapter != null) {
			mListAdapter.disableLocationUpdates();
		}
		super.onPause();
	}
}

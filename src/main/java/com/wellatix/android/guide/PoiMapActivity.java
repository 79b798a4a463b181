/*
 * Shows a Google map with the user's position and pins for the points of interest of a TravelItem
 * passed in the launching intent, with an optional category filter. onCreate reads the extras and
 * calls init, which inflates the layout and sets up the map and location overlay in initMap. It
 * then loads pin groups through loadAllWithLocation, builds one PoiItemizedOverlay per group in
 * initPois and centers the view. loadAllWithLocation also fills the shared filter state sorts,
 * selectionMapping and _selections. The filter dialog edits _selections, and its OK button
 * triggers initRefresh, which clears the overlays and rebuilds them through initPoisRefresh
 * without resetting that state. mPoiLocation holds the last non-empty pin overlay added and is
 * what the center and zoom actions work on.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Map view for a Poi content based on a travel content code.
 * 
 */
public class PoiMapActivity extends SherlockMapActivity implements View.OnClickListener, android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnMultiChoiceClickListener {
    /**
     * Checked state of each filter category, indexed like sorts; true means that category's pins
     * are drawn. Set up in loadAllWithLocation and changed by the filter dialog.
     */
    boolean[] _selections;
    /**
     * Filter action of the action bar; only looked up when showFilter is true, and
     * changeFilterIcon swaps its icon.
     */
    private MenuItem filter_menuItem;
    View footerView;
	/**
	 * Option item ids handled in onOptionsItemSelected besides the home and filter items.
	 */
	private static final int MENU_MYLOCATION = 1;
	private static final int MENU_POILOCATION = 2;

	/**
	 * Map view stored by initMap; initRefresh clears and refills its overlay list.
	 */
	private MapView mMapView;
	/**
	 * Overlay for the user's position; kept across refreshes and enabled or disabled with the
	 * activity lifecycle.
	 */
	private MyLocationOverlay mMyLocation;
	/**
	 * Last pin overlay with at least one item added by initPois or initPoisRefresh; null until
	 * then and while a refresh shows none, and the target of centering and zooming.
	 */
	private PoiItemizedOverlay mPoiLocation;
	private TravelItem mPoiContent;
	private List<TravelItem> mPoiContentList;
	/**
	 * True when the item's first type is "single"; then only one category is checked at a time.
	 */
	private boolean singleSelect = false;
	/**
	 * Lock taken inside the pin and route builders in addition to the instance lock of their
	 * synchronized methods.
	 */
	private Object Monitor = new Object();
	/**
	 * Category labels, one per content resource whose intro item has a type or headline, in
	 * resource order.
	 */
	private Vector<String> sorts;
	/**
	 * selectionMapping.get(k) is the pin group index whose label is sorts.get(k); groups without
	 * an intro item have no entry and are never filtered out.
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Row index last picked in single-choice mode.
	 */
	private int singleChoiceChoosed;
	/**
	 * Set from the "show_filter" extra; makes the filter action visible.
	 */
	private boolean showFilter = false;

	@Override
	protected void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		Bundle aBundle = this.getIntent().getExtras();
		
		// The extra must hold a TravelItem; its contents and types decide whether the map shows
		// several resources or only this item.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		showFilter = aBundle.getBoolean("show_filter");

		// Window features must be requested before any content view is set, so this precedes init,
		// which calls setContentView.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(R.string.m_desc_maps);
		// Single-choice filtering is chosen when the item's first type equals "single".
		if(mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single")){
			singleSelect = true;
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.init();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route directions are shown, which the MapActivity contract requires this method to
		// report.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.actionbar, menu);
	    // Only with the extra does the filter action become visible and get stored for
	    // changeFilterIcon.
	    if(showFilter){
        	filter_menuItem = menu.findItem(R.id.menu_filter);
        	filter_menuItem.setVisible(true);
        }
		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		Intent aIntent;
		// The my-location and POI ids return true directly; every other item, including home and
		// filter, also passes through the superclass handler.
		switch (item.getItemId()) {
		case MENU_MYLOCATION:
			this.showMyLocation();
			break;
		case MENU_POILOCATION:
			this.showPoiLocation();
			break;
		default:
			if (item.getItemId() == android.R.id.home) {
				// Home returns to the start activity given by MenuHelper. The class name is cut to
				// its last dot-segment, dot included, and re-rooted in this app's package, e.g.
				// "a.b.StartActivity" with package "c.d" becomes "c.d.StartActivity"; CLEAR_TOP
				// removes activities above it from the stack.
				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					this.startActivity(aIntent);
				} catch (Exception e) {
					// If that start fails, the unmodified class is tried; if that fails too, the
					// package rewrite is tried once more without catching.
					try {
						aIntent = new Intent(this, MenuHelper.getStartActivity(this));
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(aIntent);
					} catch (Exception e1) {
						classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						Log.e("Package", "classNameFor Intent: "+classNameforIntent);
						aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(aIntent);
					}
				}
		 	}else if (item.getItemId() == R.id.menu_filter) {
		 		showFilterDialog();
		 	}
			// For home and filter the superclass result becomes the return value.
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Initialize view. Builds the overlays.
	 * 
	 */
	void init() {

		// Must run before initMap, because the map view and buttons are looked up in this layout.
		this.setContentView(R.layout.map_main);

		this.initMap();

		this.setProgressBarIndeterminateVisibility(true);

		// The background thread only posts a Runnable to the UI thread, so pin loading, overlay
		// building and centering all run on the main thread after onCreate returns; the progress
		// spinner stays visible until that work ends.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						PoiMapActivity.this.initPois();
						PoiMapActivity.this.showPoiLocation();
						PoiMapActivity.this
								.setProgressBarIndeterminateVisibility(false);
					}

				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports a screen view to analytics, named by the activity title.
		if (this.getTitle() != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView((String) this.getTitle());
		}
	}

	
	void initRefresh(){

		// Clearing drops every pin overlay; the location overlay is added back first so it
		// survives the refresh. The centring target goes too, until the rebuild sets a shown one.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mMyLocation);
		mPoiLocation = null;
		// The action icon is updated to show whether any category is now unchecked.
		changeFilterIcon(this, footerView);
		this.setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						PoiMapActivity.this.initPoisRefresh();
						// Re-centers only when mPoiLocation holds pins after the rebuild.
						if(mPoiLocation != null){
							PoiMapActivity.this.showPoiLocation();
						}
						PoiMapActivity.this
								.setProgressBarIndeterminateVisibility(false);
					}

				});
			}
		}, "Loading and calculate");
		thread.start();
		
	}
	/**
	 * Adds the view footer. Contains the home button and the title of the map
	 * activity.
	 * 
	 */
	void initFooter() {
		// adds the footer
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		View aView;
			
		// The filter footer is used only when the first contents entry resolves to a resource and
		// there are more than two entries; three resources give the filter footer, two give the
		// plain text footer.
		if (this.mPoiContent.getContents() != null) {
			int aResId = SearchItems.getResourceIdentifier(this.getResources(),
					this.mPoiContent.getContents()[0], this.getPackageName());
			Log.d("dsf", "fsda" + mPoiContent.getContents().length);
			if (aResId != 0 && this.mPoiContent.getContents().length > 2) {
				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();	
				initFilter(this,aView);
				
			} else {
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
				
			}
		} else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
			
		}

		// Both footer layouts provide footer_text, which receives the activity title.
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.getTitle());
		FooterHelper.adaptHome(this, aView);
		footerView = aView;
	}

	/**
	 * Initialize map. Builds the map view and add the location service to the
	 * map. Additionaly sets the zoom controls for the map.
	 * 
	 */
	void initMap() {
		// initialize the map
		MapView aMapView = (MapView) this.findViewById(R.id.mapview);

		// sets the zoom controls
		aMapView.setBuiltInZoomControls(true);
		// Fixed start zoom of 14; showPoiLocation later pans or zooms to the pins.
		aMapView.getController().setZoom(14);

		// sets the location service
		MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this,
				aMapView);
		// The location overlay is the first overlay in the list, and initRefresh puts it back
		// first after clearing.
		aMapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();
		this.mMapView = aMapView;
		mMyLocation = aMyLocationOverlay;
		// The offline map button is hidden when the string resource map_type_offline equals "no".
		if (this.getString(R.string.map_type_offline).equals("no")) {
			((ImageView) this.findViewById(R.id.btn_offline_map))
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Gets the poi location content based on the resources of the points of
	 * interest and build the poi location overlay.
	 * 
	 */
	synchronized void initPois() {
		// Both the instance lock and Monitor are held while overlays are built.
		synchronized (Monitor) {
			// get the mapview
			MapView aMapView = (MapView) findViewById(R.id.mapview);
			// set up default marker
			Drawable aDefaultMarker = this.getResources().getDrawable(
					R.drawable.marker);
			// Dithering and an alpha of 200 out of 255 make markers slightly translucent.
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// read the pins to show
			List<TravelItem>[] aPois = loadAllWithLocation(this.getResources());
			PoiItemizedOverlay aPoiOverlay;
			// create an marker overlay for each resource of pois
			for (int i = 0; i < aPois.length; i++) {
				// Group i is drawn when there is exactly one group with one pin, when no filter
				// mapping exists, when the group has no category entry, or when its category is
				// checked. E.g. selectionMapping [0, 2] and _selections [true, false]: group 0 is
				// shown, group 1 is shown as unmapped, group 2 is hidden.
				if (aPois.length == 1 && aPois[0].size() == 1
						|| selectionMapping == null
						|| selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))] == true)
				{
					int aIdentifier = 0;
					// get marker identifier or load default marker
					if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
						aIdentifier = getApplicationContext().getResources()
								.getIdentifier(aPois[i].get(0).getIcon(),
										"drawable", this.getPackageName());
						if (aIdentifier == 0) {
							String language = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + language, ""),
											"drawable", this.getPackageName());
						}

						if (aIdentifier == 0 && aPois[i] != null
								&& aPois[i].get(0) != null
								&& aPois[i].get(0).getSourceFile() != null)

							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											"pinn_"
													+ aPois[i].get(0)
															.getSourceFile(),
											"drawable", this.getPackageName());

						if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
							String language = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											"pinn_" + aPois[i].get(0).getSourceFile()
													.replace("_" + language, ""),
											"drawable", this.getPackageName());
						}
					}
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext().getResources()
								.getIdentifier("marker", "drawable",
										this.getPackageName());
					}
					// Zero here means even the "marker" lookup failed, so the preloaded default
					// marker is used.
					if (aIdentifier != 0) {
						Drawable aCurrentMarker = getApplicationContext()
								.getResources().getDrawable(aIdentifier);
						aCurrentMarker.setDither(true);
						aCurrentMarker.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(aCurrentMarker,
								aMapView, aPois[i]);
					} else {
						aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker,
								aMapView, aPois[i]);
					}

					// The balloon offset comes from the default marker's bounds for every group,
					// whichever marker the group uses.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getBounds().height());

					// remember the overlay for centering if it contains elements
					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}
					aMapView.getOverlays().add(aPoiOverlay);
				}
			}
		}
	}

	/**
	 * Reads the full route path and adds it as a path overlay to the map.
	 * 
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			// get the mapview
			MapView aMapView = (MapView) findViewById(R.id.mapview);

			// add the route overlay
			String[] aPaths = RoutePathRepository
					.getFullRoute(this.getResources());
			List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
			String[] aPathArray;
			GeoPoint aGeoPoint;
			for (int i = 0; i < aPaths.length; i++) {
				// Each path entry is "latitude,longitude" in degrees and is converted to
				// microdegrees, e.g. "48.1,11.5" becomes 48100000 and 11500000. A malformed entry
				// throws and is not caught here.
				aPathArray = aPaths[i].split(",");
				// create the geo point
				aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1E6),
										 (int) (new Double(aPathArray[1]) * 1E6));
				aGeoPints.add(aGeoPoint);
			}
			// All points go into one path overlay, added on top of the overlays already present.
			RouteFullPathOverlay aPathOverlay = new RouteFullPathOverlay(
					aGeoPints);
			aMapView.getOverlays().add(aPathOverlay);

		}
	}
	/**
	 * Same as initPois, except that the data comes from loadAllWithLocationRefresh. The filter
	 * check needs selectionMapping from an earlier loadAllWithLocation in multi-resource mode.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			// get the mapview
			MapView aMapView = (MapView) findViewById(R.id.mapview);
			// set up default marker
			Drawable aDefaultMarker = this.getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// read the pins to show
			List<TravelItem>[] aPois = loadAllWithLocationRefresh(this.getResources());
			PoiItemizedOverlay aPoiOverlay;
			// create an marker overlay for each resource of pois
			for (int i = 0; i < aPois.length; i++) {
				Log.d("hier", selectionMapping.toString());
				// Unlike initPois there is no bypass for a single pin; only the mapping and the
				// checked state decide.
				if (selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))] == true)
				{
					int aIdentifier = 0;
					// get marker identifier or load default marker
					if (aPois[i].size() > 0) {
						aIdentifier = getApplicationContext().getResources()
								.getIdentifier(aPois[i].get(0).getIcon(),
										"drawable", this.getPackageName());
						if (aIdentifier == 0) {
							String language = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + language, ""),
											"drawable", this.getPackageName());
						}

						if (aIdentifier == 0 && aPois[i] != null
								&& aPois[i].get(0) != null
								&& aPois[i].get(0).getSourceFile() != null)

							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											"pinn_"
													+ aPois[i].get(0)
															.getSourceFile(),
											"drawable", this.getPackageName());

						if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
							String language = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext()
									.getResources().getIdentifier(
											"pinn_" + aPois[i].get(0).getSourceFile()
													.replace("_" + language, ""),
											"drawable", this.getPackageName());
						}
					
					}
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext().getResources()
								.getIdentifier("marker", "drawable",
										this.getPackageName());
					}
					if (aIdentifier != 0) {
						Drawable aCurrentMarker = getApplicationContext()
								.getResources().getDrawable(aIdentifier);
						aCurrentMarker.setDither(true);
						aCurrentMarker.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(aCurrentMarker,
								aMapView, aPois[i]);
					} else {
						aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker,
								aMapView, aPois[i]);
					}

					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getBounds().height());

					// remember the overlay for centering if it contains elements
					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}
					aMapView.getOverlays().add(aPoiOverlay);
				 }
			}
		}
	}
	/**
	 * Centralize map to the users location. Checks is the users location is
	 * currently available. Displays a short message to the user if the location
	 * is not available.
	 * 
	 */
	void showMyLocation() {
		// Null until the location overlay has a position fix.
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			this.showPoint(aMyLocation);
		} else {
			Toast.makeText(this, this.getString(R.string.error_location_occurred),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Centralize map to the Poi location. If there is more then one point of
	 * interest then centralize map to fit all points.
	 * 
	 */
	synchronized void showPoiLocation() {
		// Nothing to center on before pins are loaded or when the last overlay is empty.
		if (mPoiLocation == null || mPoiLocation.size() == 0) {
			return;
		}
		// With several pins the map zooms to fit them; with one pin it pans there and keeps the
		// zoom level.
		if (mPoiLocation.size() > 1) {
			this.zoomToAll();
		} else {
			OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if (aFirstPoi != null) {
				GeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					this.showPoint(aPoiLocation);
				}
			}

		}
	}

	/**
	 * Centralizes map to a given location.
	 * 
	 */
	void showPoint(final GeoPoint pGeoPoint) {
		MapView aMapView = (MapView) findViewById(R.id.mapview);
		// animateTo pans smoothly to the point without changing the zoom.
		aMapView.getController().animateTo(pGeoPoint);
	}

	/**
	 * Centralize and zoom the point of interest overlay to fit all points.
	 * 
	 */
	void zoomToAll() {
		// Fits only the pins of mPoiLocation, not those of the other groups; callers check that it
		// is non-null and non-empty.
		mPoiLocation.zoomToAll();
	}

	/**
	 * Load items with location data for all resources. The result is grouped by
	 * resources and contain only items with latitute and longitude values.
	 * 
	 * @param pResources
	 * @return Array of lists. Contains a list of location aware items for each
	 *         resource id.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		// The result is never null: on any exception it becomes a single empty group.
		List<TravelItem>[] aLocationAwareItems = null;
		try {
			// Multi-resource mode applies only if the first contents entry names an existing
			// resource; otherwise the item itself is the only pin.
			if (this.mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(
						this.getResources(), this.mPoiContent.getContents()[0],
						this.getPackageName());

				if (aResId != 0) {
					String[] aPoiResources = this.mPoiContent.getContents();
					String aResourceName;
					aLocationAwareItems = new List[aPoiResources.length];

					int aResourceId;
					// Filter state is rebuilt on every call, so earlier filter choices are reset.
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();
					List<TravelItem> aTravelItems;
					TravelItem introItem;
					for (int i = 0; i < aPoiResources.length; i++) {
						aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());
						aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, this.getPackageName());
						// An entry that resolves to no resource keeps an empty group, so group
						// indexes stay aligned with contents indexes.
						if (aResourceId != 0) {
							// The content file name is the lowercased resource name plus ".tlc".
							TravelContent aTravelContent = TravelContentRepository
									.readContent(this.getApplicationContext(),
											aResourceName.toLowerCase() + ".tlc",
											null);

							aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());

							introItem = aTravelContent.getIntroItem();
							// A resource becomes a filter category only through its intro item;
							// the label is its first type, or its headline if it has no types.
							if (introItem != null && (introItem.getTypes() != null && introItem.getTypes().length > 0
									|| introItem.getHeadline() != null)) {
								
								if (introItem.getTypes() != null
										&& introItem.getTypes().length > 0) {
									sorts.add(introItem.getTypes()[0]);

								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}
								selectionMapping.add(i);
							}
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									// Every located item gets the icon "pinn_" plus the resource
									// name, which initPois then resolves as a drawable.
									aTravelItem.setIcon("pinn_" + aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
					// By default all categories are checked, or in single mode only the first;
					// three categories in single mode give [true, false, false].
					_selections = new boolean[sorts.size()];
					for (int y = 0; y < _selections.length; y++) {
						if(!singleSelect)
							_selections[y] = true;
						else {
							if(y == 0) {
								_selections[y] = true;
								}else {
								_selections[y] = false;
								}
							}
					}
				} else {
					// The first entry names no resource, so only the item itself is shown, and
					// only if it has a location.
					aLocationAwareItems = new ArrayList[] {new ArrayList<TravelItem>()};
					if (this.mPoiContent.hasLocation()) {
						this.mPoiContent.setIcon("pinn_"
								+ this.mPoiContent.getIcon());
						aLocationAwareItems[0].add(this.mPoiContent);
					}
				}
			} else {
				aLocationAwareItems = new ArrayList[] {new ArrayList<TravelItem>()};
				if (this.mPoiContent.hasLocation()) {
					this.mPoiContent.setIcon("pinn_"
							+ this.mPoiContent.getIcon());
					aLocationAwareItems[0].add(this.mPoiContent);
				}
			}
		} catch (Exception ex) {
			// Any failure is logged, and the map gets one empty group.
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			aLocationAwareItems = new ArrayList[] {new ArrayList<TravelItem>()};
		}
		return aLocationAwareItems;
	}
	
	/**
	 * Loads the pins like loadAllWithLocation but leaves sorts, selectionMapping and _selections
	 * untouched so filter choices survive, and skips the first-entry resource check.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems = null;
		try {
			if (this.mPoiContent.getContents() != null) {

					
					String[] aPoiResources = this.mPoiContent.getContents();
					String aResourceName;
					aLocationAwareItems = new List[aPoiResources.length];

					int aResourceId;
					
					List<TravelItem> aTravelItems;
					for (int i = 0; i < aPoiResources.length; i++) {
						aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());
						aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, this.getPackageName());
						if (aResourceId != 0) {
							TravelContent aTravelContent = TravelContentRepository
									.readContent(this.getApplicationContext(),
											aResourceName.toLowerCase() + ".tlc",
											null);

							aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());

							
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon("pinn_" + aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
					
			} else {
				// Without contents, the item itself is the only pin, as in loadAllWithLocation.
				aLocationAwareItems = new ArrayList[] {new ArrayList<TravelItem>()};
				if (this.mPoiContent.hasLocation()) {
					this.mPoiContent.setIcon("pinn_"
							+ this.mPoiContent.getIcon());
					aLocationAwareItems[0].add(this.mPoiContent);
				}
			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			aLocationAwareItems = new ArrayList[] {new ArrayList<TravelItem>()};
		}
		return aLocationAwareItems;
	}
	/**
	 * True only when the overlay exists and has a position fix.
	 */
	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	
	@Override
	public void onClick(View v) {
		// Opens the category dialog, like showFilterDialog; the footer filter button calls it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter)); 
		String[] labels = sorts.toArray(new String[sorts.size()]);
		// Multi mode hands _selections itself to the dialog as the checked-state array; the
		// platform dialog writes each toggle into it, so the empty multi-choice callback needs no
		// code.
		if(singleSelect){
			// In single mode the first checked category is preselected, or row 0 if none is
			// checked.
			int checkedItem = 0;
			for(int i = 0; i < _selections.length;i++){
				if(_selections[i]){
					checkedItem = i;
					break;
				}
				
			}
			builder.setSingleChoiceItems(labels, checkedItem,this);
			
			
		}else builder.setMultiChoiceItems(labels, _selections, this);
		// The OK button reports -1 to onClick(DialogInterface, int), which redraws the pins.
		builder.setPositiveButton("OK", this);	
		
		AlertDialog alert = builder.create();
		alert.show();
	
	}
	
	
	/**
	 * Adds the footer contents.
	 */
	private void initFilter(Activity pActivity, View pView) {
		// button_filter is made visible and routed to onClick(View).
		View aFilterView = pView.findViewById(R.id.button_filter);
		aFilterView.setVisibility(View.VISIBLE);		
		ImageButton aButton = (ImageButton)pView.findViewById(R.id.button_filter);
		int aIdentifier = 0;
		// Single mode starts with filter_on because all but one category start unchecked there.
		if(singleSelect)
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on",
					"drawable", this.getPackageName());
			else	aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off",
						"drawable", this.getPackageName());
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(
				 aIdentifier));
		aButton.setOnClickListener(this);
		aFilterView.setOnClickListener(this);

	
	}
	
	/**
	 * Sets the filter menu icon depending on whether any category is
	 * deselected.
	 */
	private void changeFilterIcon(Activity pActivity, View pView) {
		// filter becomes true when at least one category is unchecked, e.g. [true, false, true]
		// selects filter_on. Needs filter_menuItem, which is only set when show_filter is true.
		boolean filter = false;
		for (int i = 0; i < _selections.length; i++) {
			if (_selections[i] == false) {
				filter = true;
			}
		}
		if(filter){

			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on",
						"drawable", this.getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(
				aIdentifier));
		}else {
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off",
					"drawable", this.getPackageName());
		Log.d("Identifier", " " + aIdentifier);
		filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(
			aIdentifier));
			}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("which", " " + which);
		// -1 is DialogInterface.BUTTON_POSITIVE and applies the choices by redrawing. Any other
		// value is a row of the single-choice list: all rows are cleared and only that one is
		// checked, e.g. which 2 of 4 gives [false, false, true, false]. Choices take effect only
		// after OK.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			initRefresh();
		}
		else {
			singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;

			}
			_selections[singleChoiceChoosed] = true;
		}
	}

	/**
	 * Toggles need no handling here because the dialog updates _selections directly.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {

	}
		
	
	/**
	 * Handles the click event of the offline map button. Open the settings
	 * dialog and displays offline settings.
	 * 
	 */
	public void onOfflineClick(View v) {
		// Opens the offline map settings screen.
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		this.startActivity(aIntent);
	}

	/**
	 * Handles the click event of the center map button. Centers the map to fit
	 * all points of interests to the view.
	 * 
	 */
	public void onCenterClick(View v) {
		// Centers on the pins of mPoiLocation, as after loading.
		this.showPoiLocation();
	}

	/**
	 * Handles the click event of the locate button. Centers the map to the
	 * users location.
	 * 
	 */
	public void onLocationCenterClick(View v) {
		this.showMyLocation();
	}

	/**
	 * Activity specific resume handler. Enables the handling of location
	 * changes.
	 * 
	 */
	@Override
	protected void onResume() {
		// Location updates resume while the activity is visible; mMyLocation is null only if
		// initMap has not run.
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		} else {
			Log.d("TOC", "GPSBUG " + mMyLocation);
		}

		super.onResume();
	}

	/**
	 * Activity specific pause handler. Disables the handling of location
	 * changes.
	 * 
	 */
	@Override
	protected void onPause() {
		// Stops location updates and the compass while the activity is not visible.
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
		}
		super.onPause();
	}

	/**
	 * Activity specific destroy handler. Disables the location handler and
	 * shutdown the location services.
	 * 
	 */
	@Override
	protected void onDestroy() {
		if (mMyLocation != null)
			mMyLocation.disableMyLocation();
		// Also passes the overlay to removeUpdates so LocationManager drops it as a listener.
		LocationManager lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null)
			lm.removeUpdates(mMyLocation);
		super.onDestroy();

	}
	/**
	 * Same dialog as onClick(View); the action-bar filter item opens it.
	 */
	public void showFilterDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter)); 
		String[] labels = sorts.toArray(new String[sorts.size()]);
		if(singleSelect){
			int checkedItem = 0;
			for(int i = 0; i < _selections.length;i++){
				if(_selections[i]){
					checkedItem = i;
					break;
				}
				
			}
			builder.setSingleChoiceItems(labels, checkedItem,this);
			
			
		}else builder.setMultiChoiceItems(labels, _selections, this);
		builder.setPositiveButton("OK", this);	
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
}

/*
 * Shows a map of points of interest for the travel item passed in the launching intent, using
 * either a packaged offline tile archive or a map file on external storage. onCreate reads the
 * item and the single-select flag, then init builds the map view and posts the loading of marker
 * overlays back to the UI thread. loadAllWithLocation reads one content list per named resource
 * and also fills the category labels, the overlay-to-category mapping and the selection flags that
 * the filter dialog edits. Confirming the dialog clears the overlays and rebuilds them through the
 * refresh variants, which reuse that filter state instead of resetting it. The activity lock and
 * Monitor both guard the overlay building and route steps.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class PoiMapActivityOffline extends OpenStreetMapActivity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

	/**
	 * Menu ids handled in onOptionsItemSelected; items with these ids center the map on the device
	 * position or on the first POI.
	 */
	private static final int MENU_MYLOCATION = Menu.FIRST;
	private static final int MENU_POILOCATION = Menu.FIRST + 1;
	/**
	 * Set once by initMap and cleared in onDestroy; every overlay step adds to this view, so they
	 * must run after initMap.
	 */
	private MapView mMapView;
	BitmapTileSourceBase mOffmapSource;
	PathOverlay mPathOverlay;
	/**
	 * The item from the intent extra "tlc.travelitem"; its contents name the POI resources and its
	 * first type decides single or multi selection.
	 */
	private TravelItem mPoiContent;
	private MyLocationOverlay mMyLocation;
	/**
	 * The last non-empty POI overlay added; showPoiLocation centers on its first item.
	 */
	private PoiItemizedOverlay mPoiLocation;
	private ITileSource renderer_;
	/**
	 * Second lock taken inside the synchronized methods around overlay building and route
	 * building.
	 */
	private Object Monitor = new Object();
	private double[] bounds = new double[] { 1.6940, 104.2410, 1.0320, 103.4290 };
	/**
	 * Defaults for the offline tile range; isOffmap may overwrite both before the tile source is
	 * built, and showPoint always zooms to minZoom.
	 */
	private int maxZoom = 17;
	private int minZoom = 10;
	private boolean showFilter = false;
	/**
	 * One flag per filter category, in the same order as sorts; true means that category's overlay
	 * is drawn.
	 */
	boolean[] _selections;
	/**
	 * Maps a category index to the position of its content resource: the value at index k is the
	 * resource index whose overlay is governed by _selections[k].
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Category labels shown in the filter dialog, taken from each resource's intro item.
	 */
	private Vector<String> sorts;
	private boolean singleSelect = false;
	private MenuItem filter_menuItem;
	private int singleChoiceChoosed;
	View footerView;

	@Override
	protected void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		if (mMyLocation != null) {
			// Restarts location updates stopped in onPause; the compass is not enabled again here.
			mMyLocation.enableMyLocation();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen view is reported under the activity title, and only when a title exists.
		if (getTitle() != null) {
			EasyTracker.getInstance().setContext(this.getApplicationContext());
			EasyTracker.getTracker().sendView((String) getTitle());
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		// The tile cache is cleared and the provider detached while mMapView is still set, since
		// it is nulled a few lines below.
		mMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		mMapView.getTileProvider().detach();
		if (mPathOverlay != null) {
			mPathOverlay.clearPath();
			mPathOverlay = null;
		}
		mMapView.getOverlays().clear();
		if (mOffmapSource != null) {
			mOffmapSource = null;
		}
		mMapView = null;
		System.gc();
		// Location updates and compass are switched off after the map reference is dropped; the
		// overlay object itself is still held in mMyLocation.
		if (mMyLocation != null) {
			mMyLocation.disableCompass();
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TDG", "mMyLocation is null");
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}
		super.onPause();
	}

	@Override
	public void onCreate(final Bundle pIcicle) {
		super.onCreate(pIcicle);
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		// The title bar is hidden only when the string resource reads exactly "yes", and this must
		// precede any setContentView call, which happens later in init.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		final Bundle aBundle = getIntent().getExtras();
		// The intent must carry this extra; mPoiContent is dereferenced right after without a null
		// check.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		showFilter = aBundle.getBoolean("show_filter");
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		// Check if single selection or multi selection
		if (mPoiContent.getTypes() != null)
			if (mPoiContent.getTypes()[0] != null)
				if (mPoiContent.getTypes()[0].equals("single"))
					singleSelect = true;
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
		// Everything map-related is built here, after the window features above have been
		// requested.
		init();

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.actionbar, menu);
		if (showFilter) {

			// filter_menuItem stays null unless show_filter was true, and changeFilterIcon writes
			// its icon.
			filter_menuItem = menu.findItem(R.id.menu_filter);
			filter_menuItem.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MYLOCATION:
			showMyLocation();
			return true;
		case MENU_POILOCATION:
			showPoiLocation();
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			// Home rebuilds the start activity's intent inside this app's own package: for a start
			// class "a.b.Start" the suffix ".Start" is appended to getPackageName().
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				try {
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception e2) {
					classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent);
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);

				}
			}

		} else if (item.getItemId() == R.id.menu_filter) {
			showFilterDialog();
		}

		// Every item, including home and filter, still falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	void init() {
		Log.d("PoiMapActivityOffline", "Offmap activity init-start");
		// The spinner needs FEATURE_INDETERMINATE_PROGRESS requested in onCreate; it is switched
		// off once the POIs are placed.
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.map_main_off);

		// initMap must run first: it creates mMapView, mMyLocation and the zoom range that
		// initPois and showPoiLocation use.
		initMap();
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		final Thread t = new Thread(new Runnable() {

			public void run() {
				// The worker thread only posts to the UI thread, so initPois and showPoiLocation
				// run on the UI thread after the current UI work finishes, not in the background.
				runOnUiThread(new Runnable() {
					public void run() {
						initPois();
						showPoiLocation();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		t.start();
		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	void initRefresh() {

		List<Overlay> overlays = mMapView.getOverlays();

		// Open balloons are hidden before their overlays are removed, so no balloon stays on
		// screen for an overlay that is gone.
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay) {

				((BalloonItemizedOverlay) overlay).hideBalloon();

			}

		}

		mMapView.getOverlays().clear();
		// Only the location overlay is put back; POI overlays are added again by initPoisRefresh
		// according to the current _selections.
		mMapView.getOverlays().add(mMyLocation);
		// Reads _selections, so the icon reflects the choice just confirmed in the dialog.
		changeFilterIcon(this, footerView);

		setProgressBarIndeterminateVisibility(true);

		Thread t = new Thread(new Runnable() {

			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						initPoisRefresh();

						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		t.start();

	}

	void initFooter() {
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);

		View aView = null;
		if (mPoiContent.getContents() != null) {
			int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());
			Log.d("dsf", "fsda" + mPoiContent.getContents().length);
			// The filter footer appears only when the first content name resolves to a resource
			// and there are more than two contents, e.g. three POI lists; otherwise a plain text
			// footer is inflated.
			if (aResId != 0 && mPoiContent.getContents().length > 2) {
				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();
				initFilter(this, aView);
			} else {
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
			}
		} else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}

		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());

		com.wellatix.android.guide.helper.FooterHelper.adaptHome(this, aView);
		// Kept so the filter icon can be updated after a refresh.
		this.footerView = aView;
	}

	synchronized void initRoute() {
		synchronized (Monitor) {
			final String[] aPaths = RoutePathRepository.getFullRoute(getResources());
			final List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

			mPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), this);
			for (int i = 0; i < aPaths.length; i++) {
				// Each route entry is "latitude,longitude" in degrees and becomes microdegrees:
				// "1.3521,103.8198" gives 1352100 and 103819800.
				final String[] aPathArray = aPaths[i].split(",");
				final GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]).doubleValue() * 1E6), (int) (new Double(aPathArray[1])
						.doubleValue() * 1E6));
				aGeoPints.add(aGeoPoint);
				mPathOverlay.addPoint(aGeoPoint);
			}

			// The route overlay is added after the markers already present, so it is drawn above
			// them.
			mMapView.getOverlays().add(mPathOverlay);
		}
	}

	/**
	 * Re-adds the overlay built by initRoute; mPathOverlay must already be set.
	 */
	synchronized void initRouteRefresh() {
		synchronized (Monitor) {
			mMapView.getOverlays().add(mPathOverlay);
		}
	}

	void initMap() {
		final LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);

		TmMapView mapView = new TmMapView(this, this.getClass().getName());

		String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/" + "offmaps_tiles.tlc";
		// Check if the app has offmaps
		if (new File(getFilesDir(), filename1).exists()) {
			// Must precede the tile source construction because it may replace minZoom and maxZoom
			// with the package's levels; its return value is not used.
			isOffmap();
			mOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
			mapView.setTileSource(mOffmapSource);
			mapView.setCustomZoomLevels(minZoom, maxZoom);
		} else {
			File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/android_map_"
					+ TravelContentRepository.getCode(this) + ".map");
			Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
			MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
			tileSource.setMapFile(mapFile.getAbsolutePath());
			mapView.setTileSource(tileSource);
		}

		ImageView aButton = (ImageView) findViewById(R.id.btn_online_map);
		aButton.setVisibility(View.GONE);

		mapView.setBuiltInZoomControls(true);
		// Starting zoom before any POI is shown; showPoint later switches to minZoom.
		mapView.getController().setZoom(12);
		mapView.setMultiTouchControls(true);

		// The location overlay is the first overlay and the only one initRefresh keeps.
		mMyLocation = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();

		mMapView = mapView;
		rl.addView(mMapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	synchronized void initPois() {
		// Only two options, one waypoint or more waypoints
		synchronized (Monitor) {

			final Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			final PoiItemizedOverlay[] aPoiOverlays;
			final List<TravelItem>[] aPois;

			// Also fills sorts, selectionMapping and _selections, which the loop below reads.
			aPois = loadAllWithLocation(getResources());
			aPoiOverlays = new PoiItemizedOverlay[aPois.length];

			for (int i = 0; i < aPois.length; i++) {

				int y;
				// A single list holding a single item, or lists without categories, skip filtering
				// (y = -1); otherwise y is the category index of list i, also -1 when that resource
				// had no intro item.
				if (!(aPois.length == 1 && aPois[0].size() == 1) && selectionMapping != null)
					y = selectionMapping.indexOf(new Integer(i));
				else
					y = -1;

				// The positioning here is because an possible discrete values
				// of selections array
				if (y == -1 || _selections[selectionMapping.indexOf(new Integer(i))]) {
					int aIdentifier = 0;

					// Marker lookup order: the item's icon name, then that name with "_" plus the
					// device language removed (e.g. "pinn_hotels_de" becomes "pinn_hotels" for
					// "de"), then "pinn_" plus the source file, then that without the language
					// suffix, then "marker".
					if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
						aIdentifier = getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
								getPackageName());
						if (aIdentifier == 0) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext().getResources().getIdentifier(
									aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getPackageName());
						}
						if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null
								&& aPois[i].get(0).getSourceFile() != null)

						{
							aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(),
									"drawable", getPackageName());
						}
						if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext().getResources().getIdentifier(
									"pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", getPackageName());
						}

					}
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext().getResources().getIdentifier("marker", "drawable", getPackageName());
					}

					if (aIdentifier != 0) {

						final Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);

						aPoiOverlays[i] = new PoiItemizedOverlay(this, aMarker, mMapView, aPois[i], mResourceProxy);

					} else {
						aPoiOverlays[i] = new PoiItemizedOverlay(this, aDefaultMarker, mMapView, aPois[i], mResourceProxy);
					}
					// The balloon offset always comes from the default marker's bounds, whichever
					// marker was chosen.
					aPoiOverlays[i].setBalloonBottomOffset(aDefaultMarker.getBounds().height());

					// Each later non-empty overlay replaces the previous one, so the last
					// non-empty category drawn decides where showPoiLocation centers.
					if (aPoiOverlays[i] != null && aPoiOverlays[i].size() > 0) {
						mPoiLocation = aPoiOverlays[i];
					}
					mMapView.getOverlays().add(aPoiOverlays[i]);
				}
			}
		}
	}

	/**
	 * Same marker logic as initPois, but reads lists from loadAllWithLocationRefresh, which leaves
	 * sorts, selectionMapping and _selections as the dialog set them.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			final Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			final PoiItemizedOverlay[] aPoiOverlays;
			final List<TravelItem>[] aPois;

			aPois = loadAllWithLocationRefresh(getResources());
			aPoiOverlays = new PoiItemizedOverlay[aPois.length];

			for (int i = 0; i < aPois.length; i++) {

				// The positioning here is because an possible discrete values
				// of selections array
				if (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))]) {
					int aIdentifier = 0;
					// Here the icon is not checked for null before lookup; loaded items always
					// carry a "pinn_" icon set by the loader.
					if (aPois[i].size() > 0) {
						aIdentifier = getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
								getPackageName());
						if (aIdentifier == 0) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext().getResources().getIdentifier(
									aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getPackageName());

						}
						if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null
								&& aPois[i].get(0).getSourceFile() != null) {
							aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(),
									"drawable", getPackageName());
						}
						if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getApplicationContext().getResources().getIdentifier(
									"pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", getPackageName());
						}

					}
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext().getResources().getIdentifier("marker", "drawable", getPackageName());
					}

					if (aIdentifier != 0) {

						final Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);

						aPoiOverlays[i] = new PoiItemizedOverlay(this, aMarker, mMapView, aPois[i], mResourceProxy);

					} else {
						aPoiOverlays[i] = new PoiItemizedOverlay(this, aDefaultMarker, mMapView, aPois[i], mResourceProxy);
					}
					aPoiOverlays[i].setBalloonBottomOffset(aDefaultMarker.getBounds().height());

					if (aPoiOverlays[i] != null && aPoiOverlays[i].size() > 0) {
						mPoiLocation = aPoiOverlays[i];
					}
					mMapView.getOverlays().add(aPoiOverlays[i]);
				}
			}
		}
	}

	void showMyLocation() {
		final GeoPoint aMyLocation = mMyLocation.getMyLocation();

		// Nothing happens until the location overlay has a fix.
		if (aMyLocation != null) {
			showPoint(aMyLocation);
		}
	}

	synchronized void showPoiLocation() {
		// With no drawable POI, the map centers on the first item of the raw resource lage; a
		// failure to read it is only printed and the map stays where it is.
		if (mPoiLocation == null || mPoiLocation.size() == 0 || mPoiLocation.getItem(0).getPoint() == null) {
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			try {
				com.wellatix.android.guide.tlc.TravelItem lageItem = TravelContentRepository
						.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
				// Degrees are converted to microdegrees by multiplying by 1E6 and truncating.
				final GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1E6), (int) (lageItem.getLongitude() * 1E6));
				showPoint(aGeoPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final OverlayItem aFirstPoi = mPoiLocation.getItem(0);

			if (aFirstPoi != null) {
				final GeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}
	}

	void zoomToAll() {
		// Requires mPoiLocation to be set, i.e. at least one non-empty overlay drawn.
		mPoiLocation.zoomToAll(minZoom);
	}

	void showPoint(final GeoPoint pGeoPoint) {
		Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());

		mMapView.getController().setCenter(pGeoPoint);
		// Centering always resets the zoom to minZoom, the widest level of the range, 10 unless
		// isOffmap changed it.
		mMapView.getController().setZoom(minZoom);
	}

	private synchronized List<TravelItem>[] loadAllWithLocation(final Resources pResources) {
		List[] aLocationAwareItems;

		try {
			if (mPoiContent.getContents() != null) {
				// The category path is used only when the first content name resolves to a
				// resource; otherwise the intent's item itself is the only candidate.
				int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());
				if (aResId != 0) {
					final String[] aPoiResources = mPoiContent.getContents();

					aLocationAwareItems = new List[aPoiResources.length];
					sorts = new Vector();
					selectionMapping = new Vector();
					for (int i = 0; i < aPoiResources.length; i++) {
						final String aResourceName = aPoiResources[i];

						aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
						final int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());

						// Names that resolve to no resource keep an empty list, so list indexes
						// still match content positions.
						if (aResourceId != 0) {
							final TravelContent aTravelContent = TravelContentRepository.readContent(
									this.getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);
							final List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
							final TravelItem introItem = aTravelContent.getIntroItem();
							// A resource gets a category only when it has an intro item with a
							// label; its label is the intro's first type, else its headline, and the
							// mapping records the resource index only in this case.
							if (introItem != null && (introItem.getTypes() != null && introItem.getTypes().length > 0
									|| introItem.getHeadline() != null)) {
								if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
									sorts.add(introItem.getTypes()[0]);
								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}
								selectionMapping.add(new Integer(i));
							}

							for (TravelItem aTravelItem : aTravelItems) {

								if (aTravelItem.hasLocation()) {
									// Each located item's icon is overwritten with "pinn_" plus
									// its resource name, which is the first name initPois tries.
									aTravelItem.setIcon("pinn_" + aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
					_selections = new boolean[sorts.size()];
					for (int y = 0; y < _selections.length; y++) {
						// Multi-select starts with every category on; single-select starts with
						// only the first one on.
						if (!singleSelect)
							_selections[y] = true;
						else {
							if (y == 0)
								_selections[y] = true;
							else
								_selections[y] = false;
						}
					}
					return aLocationAwareItems;
				}

			}
			// Fallback: one list holding just the intent's item if it has a location; its icon
			// gets the "pinn_" prefix.
			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {

				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		// Reached on any exception or when the item has no location: one empty list, so no POI
		// overlay has items.
		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };

		return aLocationAwareItems;
	}

	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(final Resources pResources) {
		List[] aLocationAwareItems;
		try {
			// Unlike loadAllWithLocation, the first content name is not checked and the filter
			// arrays are not rebuilt, so the confirmed selection carries over.
			if (mPoiContent.getContents() != null) {
				final String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for (int i = 0; i < aPoiResources.length; i++) {
					final String aResourceName = aPoiResources[i];

					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					final int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());

					if (aResourceId != 0) {
						final TravelContent aTravelContent = TravelContentRepository.readContent(this.getApplicationContext(),
								aResourceName.toLowerCase() + ".tlc", null);
						final List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

						for (TravelItem aTravelItem : aTravelItems) {

							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				return aLocationAwareItems;
			}
			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {

				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };

		return aLocationAwareItems;
	}

	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;

	}

	@Override
	public void onClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter));

		// One row per label, as _selections has one slot per label.
		String[] labels = sorts.toArray(new String[sorts.size()]);

		if (!singleSelect)
			builder.setMultiChoiceItems(labels, _selections, this);
		else {
			int checkedItem = 0;
			// Single mode pre-checks the first selected category, or the first entry if none is
			// selected.
			for (int i = 0; i < _selections.length; i++) {
				if (_selections[i]) {
					checkedItem = i;
					break;
				}
			}
			builder.setSingleChoiceItems(labels, checkedItem, this);
		}
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initFilter(final Activity pActivity, final View pView) {

		final View aFilterView = pView.findViewById(R.id.button_filter);
		aFilterView.setVisibility(View.VISIBLE);

		final ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

		int aIdentifier;
		// Single-select starts with other categories off, so its button begins with the
		// "filter_on" image.
		if (singleSelect) {
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getPackageName());
		} else {
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
		}
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
		aFilterView.setOnClickListener(this);
	}

	private void changeFilterIcon(final Activity pActivity, final View pView) {
		boolean filter = false;
		// The filter counts as active when any category is deselected.
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i])
				filter = true;
		}
		if (filter) {
			int aIdentifier;
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));

		} else {
			int aIdentifier;
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("which", " " + which);

		// Item taps arrive with a non-negative index while BUTTON1 is a negative button constant,
		// so any other value is a single-choice pick that leaves exactly that category selected.
		if (which != DialogInterface.BUTTON1) {
			singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++)
				_selections[i] = false;

			_selections[singleChoiceChoosed] = true;
		} else
			initRefresh();

	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	void checkFiles() {
		String fileName = "sing_test.sqlite";

		// Only logs whether this fixed file exists; nothing reads the result.
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if (destinationFile.exists()) {
			Log.e("checkFiles", "checkFiles " + "sing_test.sqlite" + " exists");
		} else {
			Log.e("checkFiles", "checkFiles " + "sing_test.sqlite" + " NOT exists");
		}
	}

	/*
	 * Reads the offmap package item and takes the min and max zoom levels
	 * from its contact data.
	 */
	private boolean isOffmap() {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(this, "isOffmap");
			if (aTravelContent == null || aTravelContent.getTravelItems() == null || aTravelContent.getTravelItems().size() == 0)
				return false;
			TravelItem aPackageItem = aTravelContent.getTravelItems().get(0);
			// Item 1 and then item 2 replace item 0 when their type is set, so the last of the
			// first three with a type wins.
			if (aTravelContent.getTravelItems().size() > 1) {
				if (aTravelContent.getTravelItems().get(1).getType() != null)
					aPackageItem = aTravelContent.getTravelItems().get(1);
			}
			if (aTravelContent.getTravelItems().size() > 2) {
				if (aTravelContent.getTravelItems().get(2).getType() != null)
					aPackageItem = aTravelContent.getTravelItems().get(2);
			}
			if (aPackageItem != null) {
				// Contact data is "min#max", e.g. "10#17" gives minZoom 10 and maxZoom 17; minZoom
				// is assigned before maxZoom is parsed.
				String[] aZommLevels = aPackageItem.getContactData().split("#");
				minZoom = Integer.parseInt(aZommLevels[0]);
				maxZoom = Integer.parseInt(aZommLevels[1]);
				Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
			} else {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Both buttons open the same settings screen; initMap hides the online button.
	 */
	public void onOnlineClick(View v) {

		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);

	}

	public void onOfflineClick(View v) {

		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);

	}

	public void onCenterClick(View v) {
		// Recenters on the first POI, or on the lage location when none is drawn.
		this.showPoiLocation();
	}

	/**
	 * Same dialog as the filter button's onClick; confirming leads to initRefresh.
	 */
	public void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter));

		String[] labels = sorts.toArray(new String[sorts.size()]);

		if (!(singleSelect))
			builder.setMultiChoiceItems(labels, _selections, this);
		else {
			int checkedItem = 0;
			for (int i = 0; i < _selections.length; i++) {
				if (_selections[i]) {
					checkedItem = i;
					break;
				}
			}
			builder.setSingleChoiceItems(labels, checkedItem, this);
		}
		builder.setPositiveButton("OK", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

}

/*
 * Shows an augmented-reality camera view of points of interest taken from the content resources
 * listed by the travel item in the launching intent. onCreate builds a centred toast that uses a
 * VerticalTextView as its view, sizes the radar from the screen width, loads every item marked as
 * around from each listed resource, and replaces the shared ARData marker list with markers built
 * from those items. onStart shows a warning when none of those items is within the distance 200
 * passed to LocationHelper. The menu shows or hides the radar and the zoom bar of the base
 * AugmentedReality activity, and touching a marker opens that item's detail screen.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jwetherell.augmented_reality.activity.AugmentedReality;
import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.data.LocalDataSource;
import com.jwetherell.augmented_reality.data.NetworkDataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.Radar;
import com.jwetherell.augmented_reality.widget.VerticalTextView;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArTmActivity extends AugmentedReality {
	private static final String TAG = "TOC";
	private static final String locale = Locale.getDefault().getLanguage();
	private static final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);
	private static final ThreadPoolExecutor exeService = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, queue);
	private static final Map<String, NetworkDataSource> sources = new ConcurrentHashMap<String, NetworkDataSource>();
	/**
	 * Static, so each onCreate replaces the toast and text view built by any earlier instance.
	 */
	private static Toast myToast = null;
	private static VerticalTextView text = null;

	/**
	 * Items marked as around from all listed resources; they supply both the markers and the
	 * radius check in onStart.
	 */
	private List<TravelItem> mAllItems;
	/**
	 * Travel item from the intent; each getContents() entry has the form "name%icon.ext".
	 */
	private TravelItem mAround;
	
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built on the application context, so these static fields never hold a reference to the
		// activity.
		myToast = new Toast(getApplicationContext());
		myToast.setGravity(Gravity.CENTER, 0, 0);
		text = new VerticalTextView(getApplicationContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(params);
		text.setBackgroundResource(android.R.drawable.toast_frame);
		text.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
		text.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));
		myToast.setView(text);
		myToast.setDuration(Toast.LENGTH_SHORT);
		
		// Action bar calls exist only from API 11; older devices skip the home-as-up setup, and
		// the SuppressLint on onCreate covers these calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setHomeButtonEnabled(true);
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		}
        
		// Set the radar radius
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Radar.RADIUS is a static field of the library, so this sets it for every radar. Integer
		// division applies: a 720-pixel-wide screen gives 48.
		Radar.RADIUS = dm.widthPixels / 15;
		
		// getExtras() must not be null and must hold "tlc.travelitem". mAround has to be set here,
		// before loadAllWithLocation reads it.
		mAround = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
		mAllItems = loadAllWithLocation(getResources());
		
		LocalDataSource localData = new LocalDataSource(this.getResources(), mAllItems, this);        
        // ARData is shared static state, so clearing it first stops markers from an earlier AR
        // session from staying alongside the new ones.
        ARData.clearMarkerList();
		ARData.addMarkers(localData.getMarkers());
	}   
	
	/**
	 * Splits each contents entry at its first '%', then looks up the resource name. For example,
	 * "museums%museum.png" gives "museums". When the identifier is not 0, it reads "<lowercased
	 * name>.tlc" and keeps each item whose isAround() is true, tagged with its source resource
	 * through setFromForPinn. Any exception is logged and the items collected so far are returned,
	 * so the result is never null but may be partial.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			String[] aAroundResources = mAround.getContents();
			Log.d(TAG, "AR starts width"+mAround.getContent());
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				// An entry with no '%' makes indexOf return -1, so substring throws and the catch
				// skips every remaining entry.
				String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
		
				int aResourceId = SearchItems.getResourceIdentifier(pResources,aResourceName,getPackageName());
				
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase()+".tlc");
					
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()){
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
	
	@Override
	public void onStart() {
		super.onStart();
		// Uses whatever location ARData holds when the activity becomes visible; later changes
		// come through onLocationChanged.
		Location last = ARData.getCurrentLocation();
		updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
		// True when at least one item lies within 200 of the last location; otherwise a long toast
		// says there are no points of interest nearby.
		boolean isOneInRadius = LocationHelper.calculateDistanceForAR(mAllItems, last, 200);
		if (!isOneInRadius){
			Toast.makeText(this, R.string.ar_no_pois, Toast.LENGTH_LONG).show();
		}
		
		// Google Analytics
		if (getTitle() != null) {
			// The tracker needs its context set before getTracker is called; the view is reported
			// under the activity title.
			EasyTracker.getInstance().setContext(this.getApplicationContext());
			EasyTracker.getTracker().sendView((String) this.getTitle());
		}
	}
	
	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ar_menu, menu);
		return true;
	}
	
	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "onOptionsItemSelected() item=" + item);
		// The start activity's class is moved into this app's package, keeping the simple name
		// with its leading dot. For example, "a.b.Start" in package "x.y" becomes "x.y.Start".
		// CLEAR_TOP returns to an existing instance instead of stacking a new one.
		if (item.getItemId() == android.R.id.home) {
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				// The first fallback starts the unchanged intent without CLEAR_TOP. The last one
				// rewrites that intent into this package again and is not guarded, so a failure
				// there propagates.
				try {
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					startActivity(aIntent);
				} catch (Exception e2) {
					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent);
					aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
					startActivity(aIntent);
				}
			}
		}
		// Returns true for every item, marking it handled.
		return true;
	}
	
	/* Handles item selections */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.showRadar) {
			// showRadar, showZoomBar and zoomLayout come from AugmentedReality. The title names
			// the next action, so when the radar is showing the item reads ar_radar_off.
			showRadar = !showRadar ? true : false;
			item.setTitle(showRadar ? getString(R.string.ar_radar_off) : getString(R.string.ar_radar_on));
		} else if (item.getItemId() == R.id.showZoomBar) {
			showZoomBar = !showZoomBar ? true : false;
			item.setTitle(showZoomBar ? getString(R.string.ar_zoom_off): getString(R.string.ar_zoom_on));
			// GONE rather than INVISIBLE, so the hidden zoom bar takes no space in the layout.
			zoomLayout.setVisibility(showZoomBar ? LinearLayout.VISIBLE : LinearLayout.GONE);
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The base class handles the new location first; this class then refreshes its own data
		// from it.
		super.onLocationChanged(location);
		updateData(location.getLatitude(), location.getLongitude(), location.getAltitude());
	}
	
	@Override
	protected void markerTouched(Marker marker) {
		// Markers with no travel item attached are ignored. The detail screen gets the item and
		// uses its category as the title, and a failed launch is only printed.
		TravelItem ti = marker.getmTravelItem();
		if (ti != null) {
			Intent aIntent = new Intent(this, TravelDetailActivity.class);
			aIntent.putExtra("tlc.title", ti.getCat());
			aIntent.putExtra("tlc.travelitem", ti);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void updateDataOnZoom() {
		// After a zoom change, data is refreshed for the location ARData currently holds.
		super.updateDataOnZoom();
		Location last = ARData.getCurrentLocation();
		updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
	}
	
	private void updateData(final double lat, final double lon, final double alt) {	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroy ArTmActivity");
	}
}

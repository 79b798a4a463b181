/*
 * Shows travel items on a map with markers, grouped by the content resource each item came from.
 * onCreate reads a TravelItem whose contents list entries of the form name%icon.ext, and either
 * takes an explicit item list from the extras or leaves loading to initPois. init sets up the map
 * with a my-location overlay, then has the UI thread run initPois, which adds one marker overlay
 * per non-empty group, and showPoiLocation, which centers on a marker. The lifecycle methods turn
 * location updates on and off, and the home action restarts the start activity under this app's
 * package.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NearMeMapActivity extends SherlockMapActivity {
	
    private MapView mMapView;
    private MyLocationOverlay mMyLocation;
    /**
     * Holds the last overlay that initPois added; it stays null when every group was empty, which
     * showPoiLocation checks.
     */
    private PoiItemizedOverlay mPoiLocation;
    private TravelItem mPoiContent;
    /**
     * Filled from the extras in onCreate, or replaced in initPois when showAll is true.
     */
    private List<TravelItem> mList;
    /**
     * Lock held by initPois while it rebuilds mList and the overlays.
     */
    private Object Monitor = new Object();
    private static final int MENU_MYLOCATION = 1;
    private static final int MENU_POILOCATION = 2;
    View footerView;
    private int maxToShow;
    private Vector<String> sorts;
    private Vector<Integer> selectionMapping;
    boolean[] _selections;
    boolean showAll =true;
    
    @Override
    protected void onCreate(Bundle pIcicle) 
    {
        super.onCreate(pIcicle);
        Bundle aBundle = getIntent().getExtras();

        mPoiContent = (TravelItem)aBundle.get("tlc.travelitem");
        mList = new ArrayList<TravelItem>();
        

    	// Gives how many "List0".."List(n-1)" extras to read; getInt returns 0 when the key is
    	// absent, so no items are read then.
    	maxToShow = aBundle.getInt("Anzahl");
        showAll   = aBundle.getBoolean("all");
        	
    	// Items come from the extras only in this case; otherwise initPois loads every
    	// location-aware item.
    	if( showAll == false)
    	{
    		
        for (int i = 0; i<maxToShow; i++)
        {
        	mList.add((TravelItem)aBundle.get("List"+i));
        			Log.d("hakf",mList.get(i).getHeadline());
        }
    	}

        // Window features must be requested before setContentView, which init calls, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        

        init();
    }
    
    @Override
    public void onStart() 
    {
       super.onStart();
       
       if(getTitle()!=null){
	       // The tracker gets its context before the title is sent as the screen name.
	       EasyTracker.getInstance().setContext(getApplicationContext());
	       
    	   EasyTracker.getTracker().sendView(getTitle().toString());

       }
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // MapActivity requires this method; no route is drawn on this map.
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuActionsHelper.createMenu(this, menu, R.menu.actionbar);
        
    	return  super.onCreateOptionsMenu(menu);
    	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean ret=false;
    	
    	// The helper gets the first chance at the item; only items it does not handle reach the
    	// home check.
    	if(MenuActionsHelper.onSelect(this,item)){
    		ret=true;
    	} else {
    		
            if (item.getItemId() == android.R.id.home) {
            	

        		Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                // Keeps the class name from its last dot, so "a.b.StartActivity" gives
                // ".StartActivity", which is then appended to this app's package name, giving e.g.
                // "com.x.app.StartActivity".
                String classNameForIntent =aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            	aIntent.setClassName(getPackageName(),getPackageName()+classNameForIntent);
                // CLEAR_TOP returns to an existing instance of the target and removes the
                // activities above it.
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	
        		try {
            		
            		startActivity(aIntent);
            		
            	} catch (Exception e) {
            		try {
            		// If the rebuilt class cannot be started, the class that MenuHelper returns is
            		// tried as is.
            		aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		
            		startActivity(aIntent);
            		} catch (Exception ex){
                        // The last attempt rebuilds the package-relative name again; an exception
                        // thrown here is not caught.
                        classNameForIntent =aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        Log.e("Package", "classNameFor Intent: " + classNameForIntent);
                    	aIntent.setClassName(getPackageName(),getPackageName()+classNameForIntent);
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	startActivity(aIntent);
            		}
            	}
            	
            	
            }
    		// Runs for the home item too, and its result becomes the return value.
    		ret= super.onOptionsItemSelected(item);
    	}
    	
        return ret;
    }
    
    void init() 
    {
		setContentView(R.layout.map_main);
		initMap();
		
		// The spinner stays visible until the posted UI task has loaded the markers.
		setProgressBarIndeterminateVisibility(true); 

		// The worker thread only posts the work back, so initPois and showPoiLocation run on the
		// main thread after onCreate has returned.
		Thread prepareThread = new Thread(new Runnable() {
			@Override
			public void run() {
			
				
		
				runOnUiThread(new Runnable() { 
					public void run() {

						initPois();
						
						showPoiLocation();
						
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		prepareThread.start();
        
    }

    void initFooter() 
    {
    	ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
    	View aView;
    	if(mPoiContent.getContents()!=null){
            // A zero id means the first contents entry names no resource, which selects the plain
            // text footer.
            int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0],getPackageName());
            
	    	if (aResId != 0)
	    	{
	    		aViewStub.setLayoutResource(R.layout.footer_map_filter);
	    		aView = aViewStub.inflate();
	    	} 
	    	else 
	    	{
	    		aViewStub.setLayoutResource(R.layout.footer_text);
	    		aView = aViewStub.inflate();
	    	}
    	} else {
    		aViewStub.setLayoutResource(R.layout.footer_text);
    		aView = aViewStub.inflate();
    	}
    	TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
    	aTextView.setText(getTitle()); 
    	FooterHelper.adaptHome(this, aView);
    	
    	footerView = aView;
    }
    
    void initMap() 
    {
    	MapView mapView = (MapView)findViewById(R.id.mapview);
    	mapView.setBuiltInZoomControls(true);
    	// Starting zoom level; the first location fix then pans the map without changing the zoom.
    	mapView.getController().setZoom(14);
    	final MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this, mapView);
    	mapView.getOverlays().add(aMyLocationOverlay);
    	aMyLocationOverlay.enableMyLocation();
    	aMyLocationOverlay.enableCompass();
    	// Runs when the first fix arrives, after mMapView has been assigned below.
    	aMyLocationOverlay.runOnFirstFix( new Runnable() {
    	    public void run() {
    	        mMapView.getController().animateTo(aMyLocationOverlay.getMyLocation());
    	    }
    	});
    	
    	mMapView = mapView;
    	mMyLocation = aMyLocationOverlay;
    	// The offline map button is hidden when this string resource is "no".
    	if(getString(R.string.map_type_offline).equals("no")) {
    		findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
    	}
    }

    synchronized void initPois() 
    {
    	synchronized (Monitor)
    	{
        if(showAll == true)
        {

    	// Replaces any list taken from the extras with every location-aware item from all contents
    	// entries.
    	mList = loadAllWithLocation(getResources());
        }	
		      		
        MapView aMapView = (MapView)findViewById(R.id.mapview);

        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);
        // Alpha 200 out of 255 makes the markers slightly transparent.
        aDefaultMarker.setAlpha(200);
	
        /* zerlegen */
        List<TravelItem>[] aPois = new List[mPoiContent.getContents().length];
        
        // Index y of aPois matches contents entry y.
        String[] aAroundResources = mPoiContent.getContents();
        
        for(int y = 0;y<mPoiContent.getContents().length;y++){
        
            String arround = aAroundResources[y];
            // The resource name is the text before '%', e.g. "hotels%pin.png" gives "hotels".
            String aResourceName = aAroundResources[y].substring(0,arround.indexOf("%"));
            
            aPois[y] = new ArrayList<TravelItem>();
            
			for (TravelItem aTravelItem : mList) 
			{
				// Items are grouped by the name stored in getFromForPinn, which
				// loadAllWithLocation sets. Two entries with the same resource name both receive
				// the same items.
				if(aTravelItem.getFromForPinn().equals(aResourceName))
				aPois[y].add(aTravelItem);
	        }
        }
		
        
        for(int y = 0;y<mPoiContent.getContents().length;y++){
	        // Groups with no items get no overlay, so mPoiLocation may stay null.
	        if (aPois[y].size() > 0) 
	        {
	            // The marker is looked up as "pinn_" plus the resource name. If it is not found
	            // (id 0), the "_" + language suffix is removed and the lookup is repeated, so
	            // "pinn_hotels_de" becomes "pinn_hotels" when the language is "de".
	            int aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable", getPackageName());
	            Log.d("LIB","NearMe Pinn pinn_" +aPois[y].get(0).getFromForPinn() + " -> " + aIdentifier);
	            if(aIdentifier==0){
	            	String locale = Locale.getDefault().getLanguage();
	            	
	            	aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn().replace("_"+locale, ""), "drawable", getPackageName());
	            }
	            Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
	            aMarker.setDither(true);
	            aMarker.setAlpha(200);
	            PoiItemizedOverlay aPoiLocation = new PoiItemizedOverlay(aMarker, aMapView, aPois[y]);
	            // The info balloon is raised by the default marker's height so it sits above the
	            // pin.
	            aPoiLocation.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
	            aMapView.getOverlays().add(aPoiLocation);
	            // After the loop this holds the overlay of the last non-empty group.
	            mPoiLocation = aPoiLocation;
	        }
        }  
        
    	}
    }
    void showMyLocation() 
    {
        // getMyLocation returns null until a fix has arrived, so nothing moves before then.
        GeoPoint aMyLocation = mMyLocation.getMyLocation();
        if (aMyLocation != null) 
        {
            Log.d("Show my Location", "true");
            showPoint(aMyLocation);
        }
    }

    /**
     * Centers the map on item 0 of mPoiLocation, the last overlay built by initPois.
     */
    synchronized void showPoiLocation() 
    {
    	if (mPoiLocation != null)
    	{
    		OverlayItem aFirstPoi = mPoiLocation.getItem(0);
	    	if (aFirstPoi != null)
	    	{
	        GeoPoint aPoiLocation = aFirstPoi.getPoint();
	        if (aPoiLocation != null) 
	        {
	            showPoint(aPoiLocation);
	        }
	    	}
    	}
    }

    void showPoint(GeoPoint pGeoPoint) 
    {
    	MapView aMapView = (MapView)findViewById(R.id.mapview);
    	aMapView.getController().animateTo(pGeoPoint);
    }

    boolean isMyLocationAvailable() 
    {
        return (mMyLocation != null && mMyLocation.getMyLocation() != null);
    }

    @Override
    protected void onRestart() 
    {
    	super.onRestart();
    	// Re-centers on the user whenever the activity comes back from being stopped.
    	showMyLocation();
    }
    
	@Override
    protected void onResume() 
    {
    	if (mMyLocation != null)
    	{
    		// Turns location updates back on after onPause turned them off.
    		mMyLocation.enableMyLocation();
    	}
        super.onResume();
        showMyLocation();
    }
    @Override
    protected void onPause() 
    {
    	if (mMyLocation != null)
    	{
    		// Turns off location updates while the activity is not in front.
    		mMyLocation.disableMyLocation();
    	}
        super.onPause();
    }
	
    @Override
    protected void onDestroy() 
    {
    	if (mMyLocation != null)
    	{
    		mMyLocation.disableMyLocation();
    	}
    	LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager != null) 
		{
        	// Also unregisters mMyLocation as a listener with the system LocationManager.
        	aLocationManager.removeUpdates(mMyLocation);
		}
        super.onDestroy();
    }
    
    private List<TravelItem> loadAllWithLocation(Resources pResources)
    {
        List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
        try
        {
 	        String[] aAroundResources = mPoiContent.getContents();
	        for (int i=0; i<aAroundResources.length; i++) 
	        {
	            String arround = aAroundResources[i];
	            // Splits each entry at '%' and its last '.', so "hotels%pin_h.png" gives the
	            // resource "hotels" and the icon "pin_h".
	            String aResourceName = aAroundResources[i].substring(0,arround.indexOf("%"));
	            String aIconName = aAroundResources[i].substring(arround.indexOf("%")+1,arround.lastIndexOf("."));
	            int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName,getPackageName());
	            // Entries whose name does not resolve to a resource are skipped.
	            if (aResourceId != 0)
	            {
	                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, aIconName);
	                List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
	                for (TravelItem aTravelItem: aTravelItems)
	                {
	                    // Only items marked as around are kept. Each is tagged with its resource
	                    // name so that initPois can group it.
	                    if (aTravelItem.isAround())
	                    {
	                    	aTravelItem.setFromForPinn(aResourceName);
	                        aLocationAwareItems.add(aTravelItem);
	                    }
	                }
	            }
	        }
        }
        catch (Exception ex)
        {
        	// Any failure ends the loop; the items collected so far are still returned, possibly
        	// none.
        	Log.e(getClass().getName(), "failed to load around resources", ex);
        }
    	return aLocationAwareItems;
    }

    public void onOfflineClick(View v) {
		Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
		startActivity(aIntent);
    }
    
    public void onCenterClick(View v) {
    	// Button handler that re-centers the map on the first marker.
    	showPoiLocation();
    }
    
    public void onLocationCenterClick(View v) {
        // Unlike showMyLocation, it shows a toast when no fix is available yet.
        GeoPoint aMyLocation = mMyLocation.getMyLocation();
        if (aMyLocation != null) 
        {
            Log.d("Show my Location", "true");
            showPoint(aMyLocation);
        } else
        {
        	Toast.makeText(this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
        }
    }
    
    
}

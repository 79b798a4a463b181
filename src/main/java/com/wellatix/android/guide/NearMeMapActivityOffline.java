/*
 * Shows an offline map of points of interest around the user, with the user's own location and
 * compass on top. onCreate reads the starting item and an optional list of items from the intent
 * extras, then init builds the map and posts POI loading to the UI thread. The map uses a packaged
 * tile archive when one is present in internal storage and otherwise a Mapsforge vector map file
 * on external storage. initPois groups the items by the content resource they came from and adds
 * one marker overlay per non-empty group. The last overlay added becomes mPoiLocation, which the
 * centring, menu and lifecycle methods use.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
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
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * 
 * our Offline map class
 * displays the POIs near the user
 */

public class NearMeMapActivityOffline extends OpenStreetMapActivity{


    //===========================================================
    // Constants
    //===========================================================

    /* Menu entries */
    private static final int MENU_MYLOCATION = 1;   
    /**
     * Evaluates to 2, so the two menu ids stay distinct and onOptionsItemSelected can tell them
     * apart.
     */
    private static final int MENU_POILOCATION = MENU_MYLOCATION + 1;


    //===========================================================
    // Fields
    //===========================================================

    /**
     * local components
     */
    private MapView mMapView;           // displays the offline map
    /**
     * Created in initMap; enabled in onResume and disabled in onPause and onDestroy, so location
     * and compass updates only run while the activity is in the foreground.
     */
    private MyLocationOverlay mMyLocation;
    PathOverlay aPathOverlay;           // route displayed on top of map
    View footerView;

    /**
     * Its getContents() entries have the form name%icon.ext, which initPois, loadAllWithLocation
     * and initFooter all split or resolve.
     */
    private TravelItem mPoiContent;
    /**
     * When showAll is false it holds the items passed in the extras; otherwise initPois replaces
     * it with every item flagged as around from the content resources.
     */
    private List<TravelItem> mList;
    /**
     * Number of extras keyed List0, List1 and so on that onCreate reads when showAll is false.
     */
    private int maxToShow ;
    /**
     * Holds only the last overlay added in initPois, so showPoiLocation and zoomToAll work on the
     * last non-empty group, not on all markers.
     */
    private PoiItemizedOverlay mPoiLocation;

    /* to balance concurrent init methods */
   private Object Monitor = new Object();
    /**
     * Set only when the packaged tile archive exists, so it stays null when the Mapsforge map file
     * is used instead.
     */
    BitmapTileSourceBase aOffmapSource;

    /* Multiselection and filter */
    boolean[] _selections;
    private Vector<Integer> selectionMapping;
    private Vector<String> sorts;
    
    /* show all or only one item */
    boolean showAll = true;
    
    // Bounds (may change)
    private double[] bounds = new double[]{1.694,104.241,1.032,103.429}; //must contain max&min coord
    //Zoomlevel
    private int maxZoom=15;
    /**
     * minZoom and maxZoom are defaults; isOffmap overwrites both before the tile source is built
     * from them.
     */
    private int minZoom=8;

    /**
     * Set to true in initMap; isInBounds only checks the bounds array while it is true.
     */
    boolean isOffline=false;

    //===========================================================
    // Constructors
    //===========================================================

    @Override
    public void onCreate(final Bundle pIcicle) {
        // Requires intent extras: getExtras() is used without a null check, and tlc.travelitem
        // must hold the starting TravelItem.
        super.onCreate(pIcicle);
        // Title-bar removal is requested before init calls setContentView, because window features
        // cannot be requested after content is set.
        if (getString(R.string.hide_title).equals("yes")){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Bundle aBundle = this.getIntent().getExtras();
        this.mPoiContent = (TravelItem)aBundle.get("tlc.travelitem");

        mList=new ArrayList();

        maxToShow = aBundle.getInt("Anzahl");
        showAll = aBundle.getBoolean("all");
        Log.d("NearMe","NearMe showAll "+showAll);

        
        // When showAll is true, no list is read here; initPois loads it instead. Each List+i extra
        // must be a TravelItem, or getHeadline in the log line fails.
        if (!showAll) {
	        for (int i=0; i<maxToShow; i++) {
	            mList.add((TravelItem)aBundle.get("List"+i));
	            Log.d("NearMe","NearMe item bekommen: "+mList.get(i).getHeadline());
	        }
        }
        
        // Must come before init, because setProgressBarIndeterminateVisibility there depends on
        // this feature being requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      //set action-bar presets

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.m_desc_maps);
        // Builds the layout and map and starts POI loading. This has to follow every
        // window-feature request.
        init();
    }         

    @Override
    public void onStart() {
        super.onStart();
        if (getTitle()!=null) {
            // Sends one screen view per start, named by the title set in onCreate; nothing is sent
            // when the title is null.
            EasyTracker.getInstance().setContext(this.getApplicationContext());
            EasyTracker.getTracker().sendView((String) getTitle());
        }
    }

    
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The my-location entry appears only if a fix exists at the moment the menu is created.
        if( isMyLocationAvailable() ) {
            menu.add(0, MENU_MYLOCATION, 0, R.string.m_desc_mylocation).setIcon(android.R.drawable.ic_menu_mylocation);
        }

        menu.add(0, MENU_POILOCATION, 1, R.string.m_desc_poilocation).setIcon(android.R.drawable.ic_menu_myplaces);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case MENU_MYLOCATION:
            this.showMyLocation();
            return true;
        case MENU_POILOCATION:
            this.showPoiLocation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setContentView must run before initMap, because initMap finds map_layout and btn_online_map
     * in that layout.
     */
    void init() {
        setContentView(R.layout.map_main_off);
        initMap();

        setProgressBarIndeterminateVisibility(true);
       // The thread does no work of its own. It only posts initPois, showPoiLocation and the
       // progress-bar reset to the UI thread. They therefore run on the main thread after init
       // returns, in that order, so showPoiLocation sees the overlay initPois just set.
       final Thread aCalcuator = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initPois();
                        showPoiLocation();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        aCalcuator.start();

    }




    /**
     * Locks both this and Monitor, as initPois does, so route and POI overlays are not added to
     * the overlay list at the same time.
     */
    synchronized void initRoute(){
        synchronized (Monitor) {
            String[] aPaths = RoutePathRepository.getFullRoute(getResources());
            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

            aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color),this);

            for (int i = 0; i < aPaths.length; i++) {
                String[] aPathArray = aPaths[i].split(",");
                // Each route string is lat,lon in degrees and is converted to integer
                // microdegrees; for example 1.3,103.8 gives 1300000, 103800000.
                GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1E6), (int) (new Double(aPathArray[1]) * 1E6));
                aGeoPints.add(aGeoPoint);
                aPathOverlay.addPoint(aGeoPoint);
            }

            mMapView.getOverlays().add(aPathOverlay);
        }
    }
    /**
     * Re-adds the overlay built by initRoute, so initRoute must have run first or the overlay is
     * null.
     */
    synchronized void initRouteRefresh(){
        synchronized (Monitor) {
            mMapView.getOverlays().add(aPathOverlay);
        }
    }

    void initFooter() {
        ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);

        View aView = null;
        // Shows the filter footer only if the first content entry resolves to a resource id; a
        // missing resource or a null contents array gives the plain text footer.
        if (mPoiContent.getContents()!=null) {
            int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0],
                    getPackageName());
            if (aResId !=0) {//Filter button only when the first content resource exists
                aViewStub.setLayoutResource(R.layout.footer_map_filter);
                aView=aViewStub.inflate();
            }else
            {
                aViewStub.setLayoutResource(R.layout.footer_text);
                aView=aViewStub.inflate();
            }
        } else {
            aViewStub.setLayoutResource(R.layout.footer_text);
            aView=aViewStub.inflate();
        }
        TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        FooterHelper.adaptHome(this, aView);
        footerView=aView;

    }
    void initMap(){
        /**
         * Add map component and locator for custom location (GPS updates)
         */

        /*  Check is file exists */
        LinearLayout rl = (LinearLayout)findViewById(R.id.map_layout);
        // The map view is created in code and added to map_layout at the end of this method;
        // mMapView is set only then.
        TmMapView mapView = new TmMapView(this, this.getClass().getName());
        mapView.setBuiltInZoomControls(true);
        isOffline=true;
        // The tile archive path is relative to the app's internal files directory and is grouped
        // under the stored content code.
        String filename1 = new StringBuilder(String.valueOf(TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE))).append("/").append("offmaps_tiles.tlc").toString();

        File mapFile1 = new File(getFilesDir(), filename1);
        if (mapFile1.exists()) {
            // Must run before TileSourceOff is constructed, because it sets minZoom and maxZoom,
            // which the tile source and custom zoom levels use. Its return value is not used.
            isOffmap();
            aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
            mapView.setTileSource(aOffmapSource);
            mapView.setCustomZoomLevels(minZoom, maxZoom);

        }
        else { //check is mapfile exists
            // Fallback: a Mapsforge .map file named after the content code inside the map
            // directory on external storage. The tile source is set even if the file is missing;
            // the log line records whether it exists.
            File mapFile = new File(Environment.getExternalStorageDirectory()+"/"+this.getString(R.string.map_dir)+"/android_map_"+ TravelContentRepository.getCode(this)+".map");
            Log.d("PoiMapActivityOffline","Offline: mapFile "+mapFile.getAbsolutePath()+", "+mapFile.exists());
            MapsforgeOSMTileSource tileSource1 = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
            tileSource1.setMapFile(mapFile.getAbsolutePath());
            mapView.setTileSource(tileSource1);
        }

        //online-map right bottom invisible
        ImageView aOnlineMapButton = (ImageView) findViewById(R.id.btn_online_map);
        aOnlineMapButton.setVisibility(View.GONE);


        mapView.setMultiTouchControls(true);
        // The location overlay is added after the tile source is set and before any POI overlays,
        // so markers added later by initPois draw above it.
        this.mMyLocation = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(this.mMyLocation);
        this.mMyLocation.enableMyLocation();
        this.mMyLocation.enableCompass();
        mMapView = mapView;
        // FILL_PARENT in both directions makes the map fill map_layout.
        rl.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

    }

    synchronized void initPois(){
        synchronized (Monitor) {
            if (showAll) {
                Log.d("RouteCheck", "NearMe show All loadAllWithLocation start");
                // Replaces whatever onCreate stored with every around item from all content
                // resources.
                mList = loadAllWithLocation(this.getResources());
                Log.d("RouteCheck", "NearMe show All  loadAllWithLocation end");
            }
            Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);

            // aPois[y] collects the items whose pin source matches the name part of contents[y].
            // Every entry must contain %, or substring throws, because indexOf returns -1.
            List[] aPois = new List[mPoiContent.getContents().length];
            String[] aAroundResources = mPoiContent.getContents();
            for (int y = 0; y < mPoiContent.getContents().length; y++) {
                String aAroundResource = aAroundResources[y];
                String aResourceName = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));
                aPois[y] = new ArrayList();
                for (TravelItem aTravelItem : mList) {
                    if (aTravelItem.getFromForPinn().equals(aResourceName)) {
                        aPois[y].add(aTravelItem);
                    }
                }
            }
            for (int y = 0; y < mPoiContent.getContents().length; y++) {
                if (aPois[y].size() > 0) {//only show when there is one or more POI-s
                    // The marker drawable is named pinn_ plus the group's source name. If that is
                    // not found, the current language suffix is dropped; for example, hotels_de
                    // with locale de becomes pinn_hotels.
                    int aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_"+((TravelItem) aPois[y].get(0)).getFromForPinn(), "drawable", this.getPackageName());
                    	if (aIdentifier == 0){//Fallback - drop the language suffix from the pinn name
                    		String locale = Locale.getDefault().getLanguage();
                    		aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_"+((TravelItem) aPois[y].get(0)).getFromForPinn().replace("_"+locale, ""), "drawable", this.getPackageName());
                    		}
                    // Without a pin of its own the group gets the default marker.
                    if (aIdentifier == 0) Log.e("VectorMaps", "pinn not found " + "pinn_off_"+ (((TravelItem) aPois[y].get(0)).getFromForPinn()));
                    Drawable aMarker = aIdentifier == 0 ? aDefaultMarker : this.getApplicationContext().getResources().getDrawable(aIdentifier);
                    aMarker.setDither(true);
                    aMarker.setAlpha(200);
                    // One overlay per non-empty group, so each content type gets its own marker
                    // icon. Each new overlay replaces the previous one in mPoiLocation.
                    PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(this, aMarker, mMapView, aPois[y], mResourceProxy);
                    aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
                    mPoiLocation = aPoiOverlay;
                    mMapView.getOverlays().add(aPoiOverlay);
                }
            }
        }
    }
    void showMyLocation() {
        Log.d("NearMeOffline","Show my Location");
        // Centres on the user only with a fix inside the bounds; otherwise it falls back to the
        // POI overlay, so the map is always moved somewhere if any POIs exist.
        GeoPoint aMyLocation = this.mMyLocation.getMyLocation();
        if( aMyLocation != null  && isInBounds(aMyLocation) ) {
            Log.d("Show my Location","Show my Location true");
            showPoint(aMyLocation);
        } else {
            Log.d("Show my Location","Show my Location false");
            showPoiLocation();
        }
    }
    boolean isInBounds(GeoPoint geoPoint){
        if(isOffline) {
            // bounds holds [0] upper and [2] lower latitude, [1] upper and [3] lower longitude, in
            // degrees.
            return geoPoint.getLatitudeE6()/1E6<bounds[0]&&geoPoint.getLatitudeE6()/1E6>bounds[2]&&geoPoint.getLongitudeE6()/1E6<bounds[1]&&geoPoint.getLongitudeE6()/1E6>bounds[3];
        }
        else return true;
    }
    /**
     * Does nothing until initPois has added at least one overlay, so an early call from onResume
     * leaves the map where it is.
     */
    synchronized void showPoiLocation(){
        if(mPoiLocation!=null) {
            OverlayItem aFirstPoi = mPoiLocation.getItem(0);
            if(aFirstPoi != null) {
                GeoPoint aPoiLocation = aFirstPoi.getPoint();
                if(aPoiLocation != null) {
                    showPoint(aPoiLocation);
                }
            }
        }
    }

    /**
     * Center on POI
     * 
     * @param pGeoPoint
     */
    void showPoint(final GeoPoint pGeoPoint) {
        mMapView.getController().animateTo(pGeoPoint);
    }

    /**
     * Also false before initMap has run, because mMyLocation is still null then.
     */
    boolean isMyLocationAvailable() {
        return mMyLocation != null && mMyLocation.getMyLocation() != null ;
    }

    /**
     * Re-centres each time the activity returns from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showMyLocation();
    }
    @Override
    protected void onResume() {
        // Turns location updates back on after onPause before re-centring, so a fresh fix can be
        // used once it arrives.
        if (this.mMyLocation != null) {
            this.mMyLocation.enableMyLocation();
        }
        super.onResume();
        showMyLocation();

    }

    /**
     * Returns the around items from every content entry, each tagged with its source name so
     * initPois can group it. An entry name%icon.ext gives resource name and icon name; for
     * example, hotels%pin.xml gives hotels and pin. Entries whose resource id is 0 are skipped.
     */
    private List<TravelItem> loadAllWithLocation(Resources pResources){
        List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
        try {
            // load all
            String[] aAroundResources = mPoiContent.getContents();
            for (int i = 0 ; i < aAroundResources.length; i++) {
                String aAroundResource = aAroundResources[i];
                String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
                String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));
                int aResourceId=SearchItems.getResourceIdentifier(pResources, aResourceName,this.getPackageName());
                if (aResourceId != 0) {
                    TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId,aIconName);
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
                    for (TravelItem aTravelItem : aTravelItems) {
                        if ((aTravelItem.isAround())) {
                            aTravelItem.setFromForPinn(aResourceName);
                            aLocationAwareItems.add(aTravelItem);
                        }
                    }
                }
            }

            return aLocationAwareItems;
        }
        catch(Exception ex) {
            // Any failure, such as an entry without %, stops the loop. The items gathered so far
            // are still returned below.
            Log.e(getClass().getName(), "failed to load around resources", ex);
        }
        return aLocationAwareItems;
    }

    /**
     * Only logs, at error level, whether a fixed SQLite file exists on the sdcard path; nothing
     * else depends on the result.
     */
    void checkFiles() {
    	String fileName="sing_test.sqlite";
    	File destinationFile = new File("/sdcard/osmdroid/"+fileName) ;
    	if(destinationFile.exists()){
    		Log.e("checkFiles","checkFiles "+fileName+" exists");
    	}else {
    		Log.e("checkFiles","checkFiles "+fileName+" NOT exists");

    	}
    	
    }
    /**
     * Requires initPois to have set mPoiLocation, and zooms no further out than minZoom.
     */
    void zoomToAll() {
        mPoiLocation.zoomToAll(minZoom);
    }


    private boolean isOffmap(){
        try{

            // Reads the content named isOffmap. Its item 0 is used unless item 1 or item 2 exists
            // with a non-null type; item 2 takes precedence over item 1.
            TravelContent aTravelContent = TravelContentRepository.readContent(this,"isOffmap");

            if (aTravelContent !=null) {
                if(aTravelContent.getTravelItems()!=null&&aTravelContent.getTravelItems().size()!=0){
                    TravelItem aPackageItem=aTravelContent.getTravelItems().get(0);

                    if (aTravelContent.getTravelItems().size()>1&&aTravelContent.getTravelItems().get(1).getType()!=null){
                        aPackageItem=aTravelContent.getTravelItems().get(1);
                    }

                    if (aTravelContent.getTravelItems().size()>2&&aTravelContent.getTravelItems().get(2).getType()!=null){
                        aPackageItem=aTravelContent.getTravelItems().get(2);
                    }

                    if(aPackageItem!=null){

                        // Contact data holds min#max; for example, 8#15 gives minZoom 8 and
                        // maxZoom 15. A malformed value throws, is caught below, and leaves the
                        // defaults in place.
                        String aZommSplit[]=aPackageItem.getContactData().split("#");
                        minZoom=Integer.parseInt(aZommSplit[0]);
                        maxZoom=Integer.parseInt(aZommSplit[1]);
                        Log.d("PoiMapActivityOffline" ,"Offmap ZoomLevels: "+minZoom+"-"+maxZoom);

                    }
                    else{
                        Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                    }

                    // Returns true whenever the content has at least one item, even when the error
                    // toast was shown.
                    return true;
                }

            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Both the online and offline buttons open the same settings screen.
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
        showPoiLocation();
    }
    @Override
    protected void onDestroy() {
        Log.d("NearMeMapActivityOffline","Offmap activity onDestroy" );
        // The tile cache is cleared and the provider detached before the overlays are dropped and
        // the map reference is cleared.
        mMapView.getTileProvider().clearTileCache();
        Log.d("NearMeActivityOffline","Offmap activity onDestroy - clearTileCache" );
        mMapView.getTileProvider().detach();

        if(aPathOverlay!=null){
            aPathOverlay.clearPath();
            aPathOverlay=null;
        }
        mMapView.getOverlays().clear();
        if(aOffmapSource!=null){
            aOffmapSource = null;
        }
        mMapView = null;

        System.gc();

        // Location and compass are turned off again here in case onPause was not reached with the
        // overlay enabled.
        if( mMyLocation != null ){
            mMyLocation.disableCompass();
            mMyLocation.disableMyLocation();
            mMyLocation.disableFollowLocation();
        }else{
            Log.d("TOC","mMyLocation is null");
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops location, compass and follow updates while the activity is not visible; onResume
        // enables location again.
        if( mMyLocation != null ){
            mMyLocation.disableMyLocation();
            mMyLocation.disableCompass();
            mMyLocation.disableFollowLocation();
        }else{
            Log.d("TOC","mMyLocation is null");
        }
        super.onPause();
    }
}

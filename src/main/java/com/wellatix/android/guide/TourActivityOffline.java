/*
 * Shows the stops of a tour as a pinned-section list next to an osmdroid map that works offline.
 * The map uses downloaded tiles when they exist and a Mapsforge map file otherwise. onCreate reads
 * the display context from the launching intent and calls init(), which builds the list adapter on
 * a background thread. It then switches to the UI thread to create the map, the list, the POI
 * markers and the route line. Each tour item is listed twice; scrolling to a located item
 * recentres the map on its marker and swaps the focused marker's icon. Item clicks resolve
 * a cached Intent per TravelItem and retry the launch under other class names when the first start
 * fails.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * displays list of tour travel items together with an offline map
 */
public class TourActivityOffline extends OpenStreetMapActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
      SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

   /**
    * Lock taken by initPois and initRoute, together with the activity's own monitor, while they
    * add overlays to the shared map view.
    */
   private Object                       Monitor                   = new Object();
   private final static int             MENU_SEARCH               = 1;
   private final static int             MENU_LOCATION_CONFIG      = 2;
   private final static int             MENU_AROUND               = 3;
   protected String                     mTitle;
   protected String                     mSubTitle;
   String                               mCategory;
   private boolean                      mLocationEnabled;
   private boolean                      mFastScrollEnabled;
   private boolean                      mSearchEnabled;
   protected AbstractLocationAwareAdapter mListAdapter;
   private PinnedSectionListView        mListView;
   View                                 mListheader;
   private MyLocationOverlay            mMyLocation;
   private PoiItemizedTourOverlay         mPoiLocation;
   protected TravelItem                 mIntroItem;
   BitmapTileSourceBase				 mOffmapSource;
   /**
    * Cache of resolved launch intents per TravelItem. It is filled on the background thread by
    * initAdapter and read on the UI thread by clicks, so access goes through the synchronized
    * lookupContext.
    */
   private final Map<TravelItem, Intent>  mContextMap               = new HashMap<TravelItem, Intent>();
   private TmMapView                       mMapView;
   private WatchlistRepository          mWatchlistHandler;
   private boolean                      isExpanded;
   FrameLayout.LayoutParams             slidingPanelParameters, menuPanelParameters;
   private RelativeLayout               headerPanel;
   private RelativeLayout               menuPanel;
   private LinearLayout                 slidingPanel;
   LinearLayout.LayoutParams            headerPanelParameters;
   LinearLayout.LayoutParams            listViewParameters;
   private ImageView                    menuViewButton;
   private int                          panelWidth;
   private DisplayMetrics               metrics;
   public DisplayContext                mDisplayContext;
   private double[] bounds = {1.694,104.241,1.032,103.429};
   /**
    * Zoom range for the downloaded-tile source. isOffmap may overwrite both values before
    * TileSourceOff is built from them.
    */
   private int maxZoom = 17; 
   private int minZoom = 10;
   /**
    * Index of the map marker currently centred. It is always half of a doubled-list position.
    */
   int currentcenteredmap = 0;
   /**
    * Even list position of the section currently focused, the first row of its item's pair.
    */
   int currentFocusedSectionIndex = 0;
   boolean dirtyList = false;
   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // Window features must be requested before setContentView, which happens only later inside
      // init(). That is why init() runs last here.
      if (getString(R.string.hide_title).equals("yes")){
         requestWindowFeature(Window.FEATURE_NO_TITLE);
      }

      final Bundle aBundle = getIntent().getExtras();
      mTitle = aBundle.getString("tlc.title");
      if(mSubTitle==null)
      {
      	mSubTitle = "Subtitle";
      }

      // The launching intent must carry a serialized DisplayContext under "tlc.displaycontext".
      // The intro item, the location flag and the later list and POI data all come from it.
      mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
      mIntroItem = mDisplayContext.getIntroItem();
      mLocationEnabled = mDisplayContext.isLocationEnabled();

      // Fast scroll defaults to off, but initList turns it on for lists of more than 100 rows
      // whatever the extra says.
      mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
      mSearchEnabled = aBundle.getBoolean("search.enabled", true);

      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setTitle(mTitle);
      
      // handle up navigation in compatibility mode
    	
    	if ( getSupportActionBar() != null )
    	{
    		getSupportActionBar().setHomeButtonEnabled(true);
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	}
      

      init();
   }
   
   @Override
   protected void onRestart() {
     super.onRestart();
   }
   
   /**
    * Creates the map view, adds the my-location overlay with compass, and picks a tile source. It
    * then places the view into R.id.map_layout, so the layout must already be set.
    */
   void initMap()
   {
   	LinearLayout rl = (LinearLayout)this.findViewById(R.id.map_layout);
   	mMapView = new TmMapView(this,this.getClass().getName());
		// This zoom is replaced by setZoom(12) further down, once the tile source is set.
		mMapView.getController().setZoom(17);		
   
	   	mMyLocation = new MyLocationOverlay(this,mMapView);
	   	mMapView.getOverlays().add(mMyLocation);
			
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
			
			// use the downloaded offline tiles if present, otherwise the mapsforge map file
			String OfflineMap = new String(TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE)+"/"+"offmaps_tiles.tlc");
			// The offline tile archive is looked up under the app's private files directory as
			// "<content code>/offmaps_tiles.tlc".
			File file = new File(getFilesDir(), OfflineMap);
			if(file.exists()) {
				// Called for its side effect only: it may reset minZoom and maxZoom from the
				// "isOffmap" content. It must run before TileSourceOff is built, which copies
				// those values.
				isOffmap();
				mOffmapSource = new TileSourceOff("Mapnik",
		                ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
				mMapView.setTileSource(mOffmapSource);
				mMapView.setCustomZoomLevels(minZoom, maxZoom);
			}
    		else{
		    	// Fallback path: "<external storage>/<map_dir>/android_map_<content code>.map".
		    	// Its existence is only logged, and the source is set even when the file is
		    	// absent.
		    	File mapFile = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.map_dir)+"/"+"android_map_"+TravelContentRepository.getCode(this)+".map");
		  		Log.d("PoiMapActivityOffline","Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
		    	MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Offline-Mapsforge");
		  		tileSource.setMapFile(mapFile.getAbsolutePath());
		  		mMapView.setTileSource(tileSource);
		    }


    		ImageView mapButton = (ImageView)findViewById(R.id.btn_online_map);
    		// The online-map button is hidden here because this screen shows only offline data.
    		// The layout may not contain the button.
    		if(mapButton!=null){
    			mapButton.setVisibility(View.GONE); 
    		}


				mMapView.setBuiltInZoomControls(true);
				mMapView.getController().setZoom(12);
				mMapView.setMultiTouchControls(true);

				rl.addView(mMapView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
   }
   
   /**
    * Opens PoiMapActivity for the current category by building a menu_screen_map TravelItem whose
    * single content name is mCategory, with "top" renamed "top_items". Content-load failures are
    * swallowed, so the map activity still starts with whatever the item holds.
    */
   void startMapView() {
   	String poiFileName = mCategory;
   	if(poiFileName.equals("top")) {
   		poiFileName = "top_items";
   	}
   	Log.d("HC", "HC startMapView " + poiFileName);
   	TravelItem ti = new TravelItem();
  	ti.setContents(new String[] {poiFileName});
  	ti.setScreentype(ScreenType.menu_screen_map.name());

     final DisplayContext aDisplayContext = new DisplayContext(ti);
     try {
        aDisplayContext.loadContent(this);
     } catch (Exception e) {
     } 

     final Intent aIntent = new Intent(this, PoiMapActivity.class);
     aIntent.putExtra("tlc.title", ti.getHeadline());
     aIntent.putExtra("tlc.travelitem", ti);
     startActivity(aIntent);

   }
   
   /**
    * Starts SearchActivity with the query text and "action.search" set to true. A null query
    * starts nothing.
    */
   static void startSearch(CharSequence pQuery, final Activity pActivity) {
	   if (pQuery != null) {
		   Intent aIntent = new Intent(pActivity, SearchActivity.class);
		   aIntent.putExtra("action.search", true);
		   aIntent.putExtra("query", pQuery.toString());
		   pActivity.startActivity(aIntent);
	   }
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu pMenu) {
   	return super.onCreateOptionsMenu(pMenu);
   }
   @Override
   public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem pItem) {
   	// MenuActionsHelper gets the first chance at every item. Only when it reports false does the
   	// superclass handle the selection.
   	return MenuActionsHelper.onSelect(this,pItem) ? true : super.onOptionsItemSelected(pItem);
   }

   @Override
   protected void onPause() {
      // Location tracking and the compass are stopped before the superclass pause. Adapter updates
      // are switched off in a posted Runnable, so they stop after this method returns.
      if ( mMyLocation != null ) {
         mMyLocation.disableMyLocation();
         mMyLocation.disableCompass();
      }      
      super.onPause();
      if (mLocationEnabled && mListAdapter != null) {
         (new Handler()).post(new Runnable() {
            public void run() {
            	mListAdapter.disableLocationUpdates();
            }
         });
      }

   }
   /**
    * Opens AroundRadiusActivity with the footer item of type menu_screen_nearme. If the start
    * throws, it retries with the same simple class name under this app's package name, the same
    * fallback used for list clicks.
    */
   public void showAround() {
      final TravelItem aTravelItem = getFooterItem(getResources(), ScreenType.menu_screen_nearme);
		Intent aIntent = new Intent(this, AroundRadiusActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(),getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}

	}

	/**
	 * Static cache of the tab-bar menu items, shared by all instances. It is loaded once from
	 * R.raw.tabbar_menu and stays set for the process.
	 */
	public static List<TravelItem>    mFooterItems;
	
	/**
	 * Returns the first cached footer item whose screentype names pScreenType, or null when none
	 * matches. A screentype string that is not a ScreenType constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static TravelItem getFooterItem(final Resources pResources, final ScreenType pScreenType) {
		if ( mFooterItems == null ) {
			try {
			final TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
			// The cache is set only when the content has at least one item. An empty or failed
			// read leaves it null, so the next call tries again.
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
				mFooterItems = aTravelContent.getTravelItems();
			}
			} catch ( final Exception e  ) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " +R.raw.tabbar_menu, e);
			}
		}
		// If the footer file could not be read, there is no footer item to give.
		if ( mFooterItems == null ) {
			return null;
		}
		// return item based on screenType
		for ( final TravelItem aTravelItem : mFooterItems ) {
			final ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			if ( pScreenType == aScreenType ) {
				return aTravelItem;
			}
		}
		return null;
	}
	
   
   @Override
   protected void onResume() {
      // Location and the compass are re-enabled here only once the adapter exists, that is after
      // init's background load. The posted Runnable enables location again together with the
      // adapter's own location updates.
      if ( mMyLocation != null && mListAdapter != null ) {
         mMyLocation.enableMyLocation();
         mMyLocation.enableCompass();
      }      
      super.onResume();
      if (mLocationEnabled && mListAdapter != null) {
         setTitle(mTitle);
         (new Handler()).post(new Runnable() {
            public void run() {
            	mListAdapter.enableLocationUpdates();
              	if ( mMyLocation != null && mListAdapter != null ) {
                  mMyLocation.enableMyLocation();
               }
            }
         });
      }
   }

   public void updateTitle(final Location pLocation) {
   }
   /**
    * Sets the layout, shows the title-bar spinner and loads data off the UI thread. The Runnable
    * passed to runOnUiThread needs the adapter, so it is queued only after initAdapter returns.
    * initLocation then runs on the same background thread and may overlap with that UI work.
    */
   void init() {
      setContentView(R.layout.main_with_map_offline);
      setProgressBarIndeterminateVisibility(true);
      final Thread dataThread = new Thread(new Runnable() {
         public void run() {
            initAdapter();
            if (mListAdapter == null) {
               // a failed load shows as an empty list
               mListAdapter = new MenuScreenTourAdapter(TourActivityOffline.this, R.layout.menu_screen_2, new ArrayList<TravelItem>(), null);
            }
            runOnUiThread(new Runnable() {
               public void run() {
                  // init list with existing adapter
                  initListHeader();
                  initList();
                  initPois();
            		showPoiLocation();
            	  initRoute();
	            	setProgressBarIndeterminateVisibility(false);
               }
            });
            if (mLocationEnabled) {
               initLocation();
            }
         }
      },"Loading and calculate");
      dataThread.start();
   }



   /**
    * Inflates the footer_map layout into the footer stub, shows the title and lets FooterHelper
    * wire up the map footer. A ViewStub can be inflated only once, so this must not run twice.
    */
   void initFooter() {
      final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
      aViewStub.setLayoutResource(R.layout.footer_map);
      final View aView = aViewStub.inflate();

      final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
      aTextView.setText(mTitle);

      FooterHelper.adaptMap(this, aView, mDisplayContext);
   }
   
   void initListHeader() {
	  initMap();
   }

   /**
    * Resolves and caches an intent for every item of the display context, then builds the adapter
    * that matches the screen type. Any other screen type leaves mListAdapter null. Exceptions are
    * logged, not rethrown, so the adapter can also stay null.
    */
   public void initAdapter() {
      try {
    	 mWatchlistHandler= new WatchlistRepository(this);
         final List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
         for (final TravelItem aTravelItem : aTravelItems) {
            mWatchlistHandler.contains(aTravelItem);
            // all screens: pre-load all contexts to speedup first usage
            lookupContext(aTravelItem);
         }
 
         // Each item is added twice in a row, for example [A, B] becomes [A, A, B, B]. Only the
         // tour adapter receives this list. centerMapToTourPoint relies on the pairing: list row p
         // belongs to map marker p/2.
         List<TravelItem> aTourItems = new ArrayList<TravelItem>(aTravelItems.size() *2 );//secondList where every Item is doubled
          for(TravelItem aTravelItem : aTravelItems )// Create doubled Item List
          {
       	   aTourItems.add(aTravelItem);
       	   aTourItems.add(aTravelItem);
         }
          Log.d("Neue List erstellt: ", "" + aTourItems.size());
         // init specific adapter
         switch (mDisplayContext.getScreenType()) {
            case menu_screen_1:
                  mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
               break;

            case menu_screen_tour:
                    // The tour adapter also gets the icon of the source travel item, and this
                    // activity as its callback.
                    mListAdapter = new MenuScreenTourAdapter(this, R.layout.menu_screen_2, aTourItems,mDisplayContext.getmSourceTravelItem().getIcon());
                    ((MenuScreenTourAdapter)mListAdapter).setCallback(this);
                    
             break;  

            default:
               break;
         }
      } catch (final Exception ex) {
         Log.e(TourActivityOffline.class.getName(), "failed to init tlc list adapter", ex);
      }
   }

   /**
    * Hands the system LocationManager to the adapter so it can follow the user's position. Nothing
    * happens when no adapter was built.
    */
   void initLocation() {
	   final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (mListAdapter != null) {
         mListAdapter.init(aLocationManager);
      }
   }
   /**
    * Attaches the adapter and this activity as click and scroll listener. With no rows it hides
    * the spinner and turns the progress text into a "no content" box; otherwise it hides the empty
    * view. The adapter must be non-null by now.
    */
   void initList() {
      mListView = (PinnedSectionListView) findViewById(android.R.id.list);
      mListView.setAdapter(mListAdapter);
      mListView.setOnItemClickListener(this);
      mListView.setOnScrollListener(this);
      if ( mListAdapter.getCount() > 100 ) { mFastScrollEnabled = true; }// enable fastscroll if more than 100 items
      mListView.setFastScrollEnabled(mFastScrollEnabled);
      Log.d("Icon","ListAdapter Count "+ mListAdapter.getCount());
      if ( mListAdapter.getCount() == 0 ) {
         final ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
         aProgressBar.setVisibility(View.GONE);
         final TextView aTextView = (TextView) findViewById(R.id.progresstext);
         aTextView.setPadding(10, 10, 10, 10);
         aTextView.setBackgroundResource(R.drawable.view_item_bg);
         aTextView.setText(R.string.content_none);
      } else {
         final View aView = findViewById(android.R.id.empty);
         aView.setVisibility(View.GONE);
      }
   }

   /**
    * Synchronized because initAdapter calls it from the loading thread while clicks call it on the
    * UI thread. A failed lookup is logged and returns null without caching, so the next call tries
    * again.
    */
   protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
      // first check if there was a lookup for this travelitem done before
      Intent aIntent = mContextMap.get(pTravelItem);
      if (aIntent == null) {
         try {
         	Log.d("package name", getPackageName());
            // lookup intent
         	aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
            mContextMap.put(pTravelItem, aIntent);
         } catch (final Exception e) {
            Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
         }
      }
      return aIntent;
   }

   /**
    * Opens the screen resolved for the clicked item. A null intent makes the first try block
    * throw, so the click is ignored. The title extra is the item's headline unless the intent
    * already carries a "tlc.travelitem", in which case it is this screen's title.
    */
   public void onItemClick(final AdapterView<?> pAdapterView, final View pView, final int pPosition, final long pId) {
      final TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
      if (aTravelItem != null) {
         final Intent aIntent;
         try {
            aIntent = lookupContext(aTravelItem);
            // search items open the search dialog
            if ( Intent.ACTION_SEARCH.equals(aIntent.getAction()) ) {
               onSearchRequested();
               return;
            }
            // update title; fallback to travelitem headline if no title provided by tlc file
            if ( aIntent.getExtras() == null || aIntent.getExtras().getSerializable("tlc.travelitem") == null ) {
      		   aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
            } else {
      		   aIntent.putExtra("tlc.title", mTitle);
            }
         } catch (final Exception ex) {
            // no usable context for this item
            return;
         }
         try {
            startActivityForResult(aIntent,1);
         } catch (Exception e) {
            try {
   				final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
   				aIntent.setClassName(getPackageName(),getPackageName() + classNameforIntent);
   				startActivityForResult(aIntent,1);
            } catch ( Exception e2 ) {
               try {
      				// Second retry replaces the last segment of the package with "ttg": for
      				// package "a.b.app" and ".PoiActivity" the class becomes
      				// "a.b.ttg.PoiActivity". This try uses startActivity, so no result comes back.
      				final String ttgclassNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
      				final String ttgclassPathforIntent = getPackageName().substring(0,getPackageName().lastIndexOf('.')+1);
      				aIntent.setClassName(getPackageName(),ttgclassPathforIntent+"ttg" + ttgclassNameforIntent);
      		      startActivity(aIntent);
      		   } catch ( Exception e3) {
      		      try {
      		         Log.e(getClass().getName(), "failed", e3);
      		      } catch ( Exception e4) {
      		      }
      		   }
            }
         }
      }
   }

   /**
    * Opens the intro item's screen with the same three-step launch fallback as item clicks. The
    * title rule is reversed here: this screen's title when the intent carries a "tlc.travelitem",
    * otherwise the intro item's category.
    */
   public void onClick(View v) {
      final Intent aIntent;
      try {
         aIntent = lookupContext(mIntroItem);
         if ( aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null ) {
            aIntent.putExtra("tlc.title", mTitle);
         } else {
            aIntent.putExtra("tlc.title", mIntroItem.getCat());
         }
      } catch ( Exception e ) {
         Log.e(getClass().getName(), "failed to show next travel item", e);
         return;
      }
      try {
         startActivityForResult(aIntent,1);
      } catch ( Exception e1 ) {
         try {
            final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(),getPackageName() + classNameforIntent);
            startActivityForResult(aIntent,1);
         } catch ( Exception e2 ) {
            try {
               final String ttgclassNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
               final String ttgclassPathforIntent = getPackageName().substring(0,getPackageName().lastIndexOf('.')+1);
               aIntent.setClassName(getPackageName(),ttgclassPathforIntent+"ttg" + ttgclassNameforIntent);
               startActivity(aIntent);
            } catch ( Exception e3) {
               try {
                  Log.e(getClass().getName(), "failed", e3);
               } catch ( Exception e4) {
                  Log.e(getClass().getName(), "failed to show next travel item", e4);
               }
            }
         }
      }
   }

   /**
    * Returns the launching intent with "force_finish" set to "true" as the result before closing,
    * so the caller can react to the back press.
    */
   @Override
   public void onBackPressed() {
   		Intent intent = getIntent();
   		intent.putExtra("force_finish", "true");
   		setResult(RESULT_OK, intent);
   		finish();
   }
   
   /**
    * Adds a POI marker overlay for the display context's geo items. Its icon is the drawable
    * "pinn_<category>", then "marker"; getIdentifier returns 0 for a missing name, and
    * aDefaultMarker is used if both are missing. mPoiLocation is replaced only when the overlay
    * has items, but the overlay is added to the map even when empty.
    */
   synchronized void initPois() {
  	 synchronized (Monitor) {
   	
   final Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
   aDefaultMarker.setDither(true);
   aDefaultMarker.setAlpha(200);
   
   final List<TravelItem> aPois = mDisplayContext.getGeoItems();
      
   PoiItemizedTourOverlay aPoiOverlay = null;
   int aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_" + mCategory, "drawable", getPackageName());
      if ( aIdentifier == 0 ) {
         aIdentifier = getApplicationContext().getResources().getIdentifier("marker", "drawable", getPackageName());
      }
       
      if ( aIdentifier != 0 ) {
         final Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
         aMarker.setDither(true);
         aMarker.setAlpha(200);
         aPoiOverlay = new PoiItemizedTourOverlay(this, aMarker, mMapView, aPois, mResourceProxy);
      } else {
         aPoiOverlay = new PoiItemizedTourOverlay(this, aDefaultMarker, mMapView, aPois, mResourceProxy);
      }
      if(aPoiOverlay!=null&&aPoiOverlay.size()>0) {
      Log.d("TOUR", "mPoiLocation "+mPoiLocation );
      mPoiLocation=aPoiOverlay;
      }
      mMapView.getOverlays().add(aPoiOverlay);
   }
   }
   
   
   
   /**
    * Draws the tour route from the intro item's filename, read as "lat,lon#lat,lon#...". A null or
    * empty string adds no overlay. A malformed pair throws out of this method, which runs on the
    * UI thread.
    */
   synchronized void initRoute() {

  	 synchronized (Monitor) {
		// show route associated to tour
		// A tour without an intro item, as when its content could not be read, has no route.
		final String route_points = mDisplayContext.getIntroItem() == null ? null : mDisplayContext.getIntroItem().getFilename();
		String[] aPaths = null;
		if ( route_points != null && !route_points.equals("") ) {
			aPaths = route_points.split("#");
		}
		
		List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
		if(aPaths!=null)
		{
  	  for(int j=0;j<aPaths.length;j++)
		{
			final String[] aPathArray = aPaths[j].split(",");
			// Degrees become integer microdegrees, for example "1.3,103.8" gives GeoPoint(1300000,
			// 103800000).
			final GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0])*1e6), (int) (new Double(aPathArray[1])*1e6));
			aGeoPints.add(aGeoPoint);
		}
	
		final RoutePathOverlay aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color),this);
		
		for(int j=0;j<aPaths.length;j++)
		{
			
			final String[] aPathArray = aPaths[j].split(","); 
			final GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0])*1e6), (int) (new Double(aPathArray[1])*1e6));
			aGeoPints.add(aGeoPoint);
			aPathOverlay.addPoint(aGeoPoint);
		}
		mMapView.getOverlays().add(aPathOverlay);
		}
		}
  	}
   
   /**
    * Centres the map on the first POI marker. Nothing moves when no non-empty POI overlay was set.
    */
   synchronized void showPoiLocation() {
   	if (mPoiLocation !=null) {
	    	
	      final OverlayItem aFirstPoi = mPoiLocation.getItem(0);
	      if (aFirstPoi != null) {
	      	GeoPoint aPoiLocation = aFirstPoi.getPoint();
	      	if (aPoiLocation != null) {
	      		showPoint(aPoiLocation);
	      	}
	      }
	   }
   }

   void showPoint(final GeoPoint pGeoPoint) {
      mMapView.getController().setCenter(pGeoPoint);
   }

   public void toggleSort(View pButton) {
    	}
   
   /**
    * Lets the POI overlay fit all markers, passing minZoom as the zoom value. Nothing happens
    * without POIs.
    */
   void zoomToAll() {
   	if ( mPoiLocation != null ) {
   		mPoiLocation.zoomToAll(minZoom);
   	}
   }

   /**
    * Prefers the user's current fix. Without a fix it falls back to fitting all POIs.
    */
   void showMyLocation() {
   	if ( mMyLocation != null ) {
   		// try to center on my location
   		final GeoPoint aMyLocation = mMyLocation.getMyLocation();
		   if (aMyLocation != null) {
		   	showPoint(aMyLocation);
		   } else {
		   	// try to fit all POIs
		   	zoomToAll();
		   }
   	}
   }
   
   /**
    * Stops the overlay's location tracking and also removes it from the LocationManager before the
    * superclass teardown.
    */
   @Override
   protected void onDestroy() {
      if ( mMyLocation != null ) {
         mMyLocation.disableMyLocation();
      }
      final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (aLocationManager != null && mMyLocation != null) {
         aLocationManager.removeUpdates(mMyLocation);
      }
      super.onDestroy();
   }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.d("Robin","resultCode = " + resultCode);
       super.onActivityResult(requestCode, resultCode, data);
   }

	@Override
	public boolean onQueryTextSubmit(String query) {
		// forward to: Searchactivity
		startSearch(query, this);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// center the tour map on the list position
			if(firstVisibleItem != currentFocusedSectionIndex)
				centerMapToTourPoint(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Maps a list row to its section, for example inpos 5 gives focused section 4, and the item to
	 * its marker among the located items; an item without a place has none and leaves the map. It
	 * recentres the map and gives the new marker the "f_pinn_<filename>" icon and the old one
	 * "pinn_<filename>". It then tells the adapter which row is focused. Needs mPoiLocation and
	 * the tour adapter to be set.
	 */
	private void centerMapToTourPoint(int inpos)
	{
		int newMapPos = mDisplayContext.getGeoItems().indexOf(mListView.getItemAtPosition(inpos));
		int newFocusedSectionIndex = inpos-(inpos%2);
		
		if(newMapPos != currentcenteredmap && newMapPos != -1)
		{
			Log.d("Robin","Liste von:"+currentFocusedSectionIndex + " nach " + newFocusedSectionIndex + " durch index "+ inpos + "Map index von "+ currentcenteredmap + " nach " + newMapPos);

			//focus the selected position in the list/map
			OverlayItem newMapOverlayItem,oldMapOverlayItem;
			GeoPoint aPoiLocation;
			newMapOverlayItem = mPoiLocation.getItem(newMapPos);
			oldMapOverlayItem = mPoiLocation.getItem(currentcenteredmap);
			if (newMapOverlayItem != null) {
				aPoiLocation = newMapOverlayItem.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
				// get the TravelItem of the previous and the future focus
				TravelItem newTravelItem = (TravelItem)mListView.getItemAtPosition(newFocusedSectionIndex);
				TravelItem oldTravelItem = mDisplayContext.getGeoItems().get(currentcenteredmap);
				
				if(newTravelItem.getFilename() != null)
				{
					Log.d("OverlayItem", "OverlayItemTour f_pinn_" + newTravelItem.getFilename());
  	                Context c = mMapView.getContext();
  	                Drawable aMarker = c.getResources().getDrawable(c.getResources().getIdentifier("f_pinn_" + newTravelItem.getFilename(), "drawable", c.getPackageName()));
       	        // Anchors the icon at its bottom centre on the point. A 40x60 image gets bounds
       	        // (-20, -60, 20, 0).
       	        aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2, 0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
       	        newMapOverlayItem.setMarker(aMarker);
				}
				if(oldTravelItem.getFilename() != null)
				{
					Log.d("OverlayItem", "OverlayItem pinn_" + oldTravelItem.getFilename());
  	           Context c = mMapView.getContext();
  	                Drawable aMarker = c.getResources().getDrawable(c.getResources().getIdentifier("pinn_" + oldTravelItem.getFilename(), "drawable", c.getPackageName()));
  	                aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2, 0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
  	                oldMapOverlayItem.setMarker(aMarker);
				}
				((MenuScreenTourAdapter) mListAdapter).setFocusedItem(newFocusedSectionIndex);
				// When focus moves back up the list, or dirtyList is set, the visible rows from
				// child 1 on show their plain number icon again and hide the focus icon, so no
				// stale focus mark stays on screen.
				if(newFocusedSectionIndex < currentFocusedSectionIndex||dirtyList) 
				{
	    
	   				for(int i=1; i < mListView.getChildCount(); i++)
	    				{
	    					View aChild = mListView.getChildAt(i);

	    					if(aChild.findViewById(R.id.menu_screen_tour_numbericon) != null)
					    		((ImageView)aChild.findViewById(R.id.menu_screen_tour_numbericon)).setVisibility(View.VISIBLE);
					    	if(aChild.findViewById(R.id.menu_screen_tour_numbericon_focus) != null)	
					    		((ImageView)aChild.findViewById(R.id.menu_screen_tour_numbericon_focus)).setVisibility(View.GONE);
	    				}
	    		}
				// The centred marker index changes only when a marker exists for the new position.
				// The focused section index below is updated in either case.
				currentcenteredmap = newMapPos;
			}
			currentFocusedSectionIndex=newFocusedSectionIndex;
			}
		}
	
	/**
	 * Map overlay that draws nothing and only looks at touch events.
	 */
	class MapOverlay extends Overlay {
		public MapOverlay(Context ctx) {
			super(ctx);
		}

		@Override
		protected void draw(Canvas canvas, MapView mapView,
				boolean shadow){
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			// Returning false leaves every touch to the other
			// overlays and the map's own handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mapView.getProjection().fromPixels((int) event.getX(),
						(int) event.getY());
			}
			return false;
		}
	}
	/**
	 * Reads the "isOffmap" content to set the zoom range of the downloaded tiles. It returns true
	 * whenever that content has at least one item, and false when the content is empty or reading
	 * or parsing fails, leaving the default range of 10 to 17.
	 */
	private boolean isOffmap() {

		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(this, "isOffmap");
			if(aTravelContent!=null&&aTravelContent.getTravelItems()!=null&&aTravelContent.getTravelItems().size()!=0)
			{
				TravelItem aPackageItem=aTravelContent.getTravelItems().get(0);
				// The zoom item is the last of the first three items that has a type: item 2 wins
				// over item 1, which wins over item 0. For example "10#17" sets minZoom 10 and
				// maxZoom 17.
				if(aTravelContent.getTravelItems().size()>1 && aTravelContent.getTravelItems().get(1).getType()!=null ) 
					aPackageItem = aTravelContent.getTravelItems().get(1);
				if(aTravelContent.getTravelItems().size()>2 && aTravelContent.getTravelItems().get(2).getType()!=null ) 
					aPackageItem = aTravelContent.getTravelItems().get(2);
				if (aPackageItem != null) {
					// contact data holds the zoom range as "min#max"
					String[] aZommLevels = aPackageItem.getContactData().split("#");
					minZoom = Integer.parseInt(aZommLevels[0]);
					maxZoom = Integer.parseInt(aZommLevels[1]);
					Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: "+ minZoom + "-"+maxZoom);
				} else {
					Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}

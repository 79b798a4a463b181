/*
 * Home screen activity that builds a list of start links from a content file, resolves a launch
 * intent for each link ahead of time, and routes action bar items to the map, nearby, impressions,
 * watchlist, search, language and legal screens. onCreate calls init, which clears the static
 * DisplayController.subController, reads an optional "Internet" extra, sets the main layout,
 * builds the adapter in initAdapter and then wires it into the list in initList. Intents resolved
 * by lookupContext are cached in mContextMap, and item clicks retry a failed launch with rewritten
 * class names. Footer items from the tabbar_menu raw file are read into the static mFooterItems
 * and shared by every caller of getFooterItem. On tablets each resume checks Google Play services.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.wellatix.android.guide.content.StartAdapter;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends ImageActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled by getFooterItem from R.raw.tabbar_menu and, being static, kept across activity
     * instances; it stays null while that read fails or yields no items, so the read is tried
     * again on the next call.
     */
    public static List<TravelItem> mFooterItems;

    /**
     * Cache from start item to its resolved launch intent, written by lookupContext; a failed
     * lookup adds no entry, and lookups depend on TravelItem's equals and hashCode as HashMap
     * keys.
     */
    public final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

    /**
     * Built by initAdapter; it stays null if loading the start links throws, and initList then
     * sets a null adapter on the list.
     */
    public ListAdapter mListAdapter;

    /**
     * Text of the launching intent's "Internet" extra, shown once as a toast by initList when it
     * is non-null.
     */
    public String internetMessage;

    @Override
    public void onBackPressed() {
        // The launching intent is returned as the result with force_finish set to the string
        // "true", then the activity finishes.
        Intent i = getIntent();
        i.putExtra("force_finish", "true");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the category of the first item in author.tlc, or app_name if that cannot be
        // read; see getMenuTitle.
        setTitle(getMenuTitle());
        init();
        
     // Die Suche muss neu initialisiert werden
     SearchItems.getInstance().delmTravelItemMap();
     // The map is emptied and the loaded flag set to false before ensureLoaded runs, then
     // hasToBeUpdated is cleared so the onResume that follows creation does not repeat the same
     // reload.
     SearchItems.getInstance().setmLoaded(false);
     SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), StartActivity.this);
     SearchItems.hasToBeUpdated=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The search data is reloaded here only when the static hasToBeUpdated flag is set, using
        // the same three steps as onCreate, and the flag is cleared again.
        if(SearchItems.hasToBeUpdated){
            // Die Suche muss neu initialisiert werden
            SearchItems.getInstance().delmTravelItemMap();
            SearchItems.getInstance().setmLoaded(false);
            SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), StartActivity.this);
            SearchItems.hasToBeUpdated=false;
        }
    	// Play services are checked only on tablets; phones skip the check.
    	if(TabletHelper.isTablet(this))
    	checkGooglePlayServicesVersion();
        
    }
    

	/**
	 * Returns app_name when author.tlc is null, has no items or throws while reading; otherwise
	 * the category of its first item.
	 */
	public String getMenuTitle() {

		String returnString = getString(R.string.app_name);
		
		// show menu title from first item (roots) title in content's author.tlc
		try {
			TravelContent mainTlc = TravelContentRepository.readContent(getApplicationContext(),"author.tlc");
			Log.d("getMenuTitle", "OR " + mainTlc);
			if (mainTlc != null && mainTlc.getTravelItems() != null && mainTlc.getTravelItems().size() > 0) {
				TravelItem mainTi = mainTlc.getTravelItems().get(0);
				returnString = mainTi.getCat();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.actionbar, menu);
        // Search is made visible without a null check, so R.menu.actionbar must define
        // action_bar_search; the map and around entries are shown only if the inflated menu
        // contains them.
        MenuItem menuItem = menu.findItem(R.id.action_bar_search);
        menuItem.setVisible(true);
        
        menuItem = menu.findItem(R.id.menu_map);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        menuItem = menu.findItem(R.id.menu_around);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every id handled below returns true; any other id is passed to the superclass and its
        // answer is returned.
        boolean result = true;
        if (item.getItemId() == R.id.menu_around) {
            showAround();
        } 
        else if (item.getItemId() == R.id.menu_impressions) {
            showImpressions();
        }
         
        else if (item.getItemId() == R.id.menu_watchlist) {
            showWatchlist();
        } 
        else if (item.getItemId() == R.id.action_bar_search) {
            this.onSearchRequested();
        } 
        else if (item.getItemId() == R.id.menu_language) {
            showLocaleSettings();
        } 
        else if (item.getItemId() == R.id.menu_legal) {
            // The legal screen shows the first item of impressum.tlc, with m_desc_legal passed as
            // the title extra.
            showTravelDialog("impressum.tlc", "m_desc_legal");
        } 
        else if (item.getItemId() == R.id.menu_map) {
            showMap();
        } else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showMap() {
		// The map is given the footer entry of type menu_screen_map, which is null if tabbar_menu
		// has no such entry.
		TravelItem aTravelItem = getFooterItem(getResources(), ScreenType.menu_screen_map);
		FooterHelper.showPoiMap(this, aTravelItem);
    }

    public void init() {

        initProjectDisplayController();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	internetMessage = extras.getString("Internet");
        }

        // The layout must be set before initList looks up the list view and the header.
        setContentView(R.layout.main);

        // initAdapter must run before initList, which attaches mListAdapter to the list.
        initAdapter();

        initList();
    }

    public void initProjectDisplayController() {
        DisplayController.subController = null;
    }

    /**
     * A ViewStub is removed from the hierarchy once inflated, so a second call would find no
     * footer_stub and fail on the null view.
     */
    void initFooter() {
        final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_home_all_dynamic);
        final View aView = aViewStub.inflate();
        FooterHelper.initAllInTLC(this, aView);
    }

    void initAdapter() {

        List<TravelItem> aStartLinks = Collections.emptyList();

        try {
            // try to load optional custom start links
            TravelContent aStartContent = TravelContentRepository.readContent(getApplicationContext(), "main_menu_travel.tlc", null);
            // The context-based read is tried first; a null result selects the bundled
            // R.raw.main_menu_travel instead.
            if (aStartContent == null) {
                // take default predefined content
                aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
            }

            aStartLinks = aStartContent.getTravelItems();
           
            // Each item gets its intent resolution posted; the first item whose screentype is
            // menu_screen_search is removed and the loop stops right away, which keeps the
            // for-each iterator from throwing ConcurrentModificationException, but leaves items
            // after it to be resolved only on click.
            for (final TravelItem aTravelItem : aStartLinks) {
                if (aTravelItem.getScreentype()!= null ){
             
                    // valueOf throws for a name not in ScreenType, which ends the loop in the
                    // outer catch and leaves mListAdapter unset.
                    ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
                    if(ScreenType.menu_screen_search == aScreenType){
                        aStartLinks.remove(aTravelItem);
                    break;
                }
                }
                // preload context for all start items parallel so
                // detection of supported applications does not lock UI
                new Handler().post(new Runnable() {
                    // The Handler belongs to the main thread, so each lookup runs later on the UI
                    // thread, one queued message per item, after onCreate returns.
                    public void run() {
                        lookupContext(aTravelItem);
                    }
                });

            }

            // The adapter receives the list after the search entry has been removed.
            mListAdapter = new StartAdapter(this, R.layout.menu_screen_main, aStartLinks);

        } catch (final Exception ex) {
            Log.e(getClass().getName(), "failed to load start links", ex);
        }

    }

    public void initList() {
        // A new item with only the image img_main_menu set is passed to HeaderHelper to set up the
        // header.
        TravelItem aTravelItem = new TravelItem();
        aTravelItem.setImage("img_main_menu");

        HeaderHelper aHeaderHelper = new HeaderHelper(this);
        aHeaderHelper.setupHeader(aTravelItem);

        final ListView aListView = getListView();

        aListView.setAdapter(mListAdapter);

        aListView.setOnItemClickListener(this);

        if (internetMessage != null) {
            Toast.makeText(this, internetMessage, 5).show();
        }
    }

    /**
     * Synchronized so calls on this activity run one at a time while writing mContextMap. Each
     * call resolves again through DisplayController.handle and overwrites the cached entry, so a
     * click repeats the work of the preload. On an exception it logs and returns null without
     * changing the map.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent anIntent = null;
        if (anIntent == null) {
            try {
                anIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, anIntent);
            } catch (Exception ex) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
            }
        }
        return anIntent;
    }

    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

        TravelItem aTravelItem = (TravelItem) pParent.getItemAtPosition(pPosition);

        // The intent can be null if DisplayController throws an exception; every start attempt
        // below would then fail. So do the fallbacks for an implicit intent, which has no
        // component; the failure of the last attempt is only logged.
        Intent anIntent = lookupContext(aTravelItem);
        
        try {
            startActivity(anIntent);
        } catch (Exception ex1) {
            try {
                // Second attempt keeps the last segment of the class name, dot included, and joins
                // it to this package: a.b.Detail in package com.x.app becomes com.x.app.Detail.
                String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
                anIntent.setClassName(this.getPackageName(), getPackageName() + components);
                startActivity(anIntent);
            } catch (Exception ex2) {
                try {
                    String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
                    // Third attempt drops the last segment of this package and inserts .ttg:
                    // package com.x.app with .Detail gives com.x.ttg.Detail.
                    anIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0, this.getPackageName().lastIndexOf("."))
                            + ".ttg" + components);
                    startActivity(anIntent);
                } catch (Exception ex3) {
                    Log.e(StartActivity.class.getName(), "failed", ex3);
                }
            }
        }

    }

    public void showTravelDialog(final String pFilename, final String pDescription) {

        Intent anIntent = null;
        try {
            TravelContent aContent = null;

            TravelItem aTravelItem = null;
            aContent = TravelContentRepository.readContent(this, pFilename);
            // Only the first item of the file is shown; a null result or an empty file throws here
            // and is caught by the outer handler, which only logs.
            aTravelItem = aContent.getTravelItems().get(0);

            anIntent = new Intent(this, TravelDetailDialog.class);
            anIntent.putExtra("tlc.title", pDescription);
            anIntent.putExtra("tlc.travelitem", aTravelItem);
            try {
                startActivity(anIntent);
            } catch (Exception ex1) {
                try {
                    String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
                    // Same package rewrite as in onItemClick; the last retry puts ttg straight
                    // after the package name, and a failure there is logged by the outer catch.
                    anIntent.setClassName(this.getPackageName(), getPackageName() + components);
                    startActivity(anIntent);
                } catch (Exception ex2) {
                    String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
                    anIntent.setClassName(this.getPackageName(), getPackageName() + "ttg" + components);
                    startActivity(anIntent);

                }

            }

        } catch (final Exception ex) {
            Log.e(StartActivity.class.getName(), "failed to load detail screen", ex);
        }

    }

	public void showAround() {
		// The nearby screen receives the footer item of type menu_screen_nearme, which may be
		// null.
		TravelItem aTravelItem = getFooterItem(getResources(), ScreenType.menu_screen_nearme);
		Intent anIntent = new Intent(this, AroundRadiusActivity.class);
		anIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			startActivity(anIntent);
		} catch (Exception ex) {
			// The retry rewrites the class into this package as in onItemClick; if it fails too,
			// the exception propagates to the caller.
			String components = anIntent.getComponent().getClassName().substring(
					anIntent.getComponent().getClassName().lastIndexOf("."));
			anIntent.setClassName(this.getPackageName(), this.getPackageName() + components);
			startActivity(anIntent);
		}
	}
	

    /**
     * Same single package-rewrite retry as showAround, with no extra data on the intent.
     */
    public void showImpressions() {
        Intent anIntent = new Intent(this, ImpressionOverviewActivity.class);
        try {
            startActivity(anIntent);
        } catch (Exception ex) {
            String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
            anIntent.setClassName(this.getPackageName(), this.getPackageName() + components);
            startActivity(anIntent);
        }
    }

	public void showWatchlist() {
		Intent anIntent = new Intent(this, WatchlistActivity.class);
		try {
			startActivity(anIntent);
		} catch (Exception ex) {
			String components = anIntent.getComponent().getClassName().substring(anIntent.getComponent().getClassName().lastIndexOf("."));
			anIntent.setClassName(this.getPackageName(), this.getPackageName() + components);
			startActivity(anIntent);
		}
	}

    public void showLocaleSettings() {
        // Opens the system locale settings; there is no fallback if no activity handles the
        // action.
        Intent anIntent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
        startActivity(anIntent);
    }

    /**
     * The first successful call caches the items of tabbar_menu; later calls scan them in order
     * and return the first item whose screentype matches, or null. Every item scanned before the
     * match needs a valid screentype, since valueOf is applied to each one.
     */
    public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }

        // If the footer file could not be read, there is no footer item to give.
        if (mFooterItems == null) {
            return null;
        }
        for (TravelItem aTravelItem : mFooterItems) {
            ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
            if (pScreenType == aScreenType) {
                return aTravelItem;
            }
        }
        return null;
    }
    
    
    /**
	 * Request code to use when launching the resolution activity
	 */
	private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;

	/**
	 * Any status other than SUCCESS shows the library's error dialog with request code 1 when the
	 * user can fix it; otherwise a toast is shown and this activity finishes.
	 */
	private void checkGooglePlayServicesVersion()
	{
		
		// Check that Google Play services is available
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is not available
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			    GooglePlayServicesUtil.getErrorDialog(status, this,
										REQUEST_CODE_RECOVER_PLAY_SERVICES ).show();
			}else{
				Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 10001 is passed on to AdHelper.
		if (requestCode == 10001) {
			AdHelper.onResult(requestCode, resultCode, data);
		}
		
	}
   
}

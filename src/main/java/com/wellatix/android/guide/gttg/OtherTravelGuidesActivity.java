/*
 * Shows the list of travel guides, putting guides already stored on the device first and all
 * others after them, with a header row above each group when at least one stored guide exists.
 * onCreate reads the DisplayContext from the extras, and init then runs initAdapter on a worker
 * thread to read and sort the content, posts initList to the UI thread to bind it, and on that
 * same worker thread calls initLocation. Tapping a stored guide makes it the current content and
 * restarts the splash screen, while other guides open a detail screen through intents that
 * lookupContext caches per item. The shared SearchItems index is reset and reloaded from the
 * other-guides source in both onCreate and onResume.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OtherTravelGuidesActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Read from the "tlc.displaycontext" extra and used without a null check, so the launching
     * intent must supply it.
     */
    private DisplayContext mDisplayContext;
    private TravelContent mDestinationList;
    private TravelItem mIntroItem;
    protected String mTitle;
    private boolean mLocationEnabled;
    private boolean mFastScrollEnabled;
    private boolean mSearchEnabled;
    private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;
    private static final int MENU_SEARCH = Menu.FIRST;
    /**
     * Intents built per item by lookupContext, filled lazily and read only inside that
     * synchronized method.
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    private AbstractLocationAwareAdapter mListAdapter;
    /**
     * Marker stored in the cat field of header rows; onItemClick ignores any row whose cat equals
     * it.
     */
    public static String SECTION_ITEM = "section_item";
    /**
     * Starts true and is cleared by initAdapter as soon as one guide with a stored main.tlc is
     * found; while it stays true, setSectionItems adds no header rows and the list is flat.
     */
    private boolean noGuideAvailabe = true;

    @Override
    public void onStart() {

        super.onStart();

        // mTitle is set in onCreate, so a screen view named after the title is sent each time the
        // activity becomes visible; the tracker needs its context set before the view is sent.
        if (null != mTitle) {
            EasyTracker.getInstance().setContext(this.getApplicationContext());
            EasyTracker.getTracker().sendView(mTitle);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {


        super.onCreate(icicle);

        // Clears the shared item map and loaded flag before reloading, so search covers this guide
        // list instead of any previously loaded content; hasToBeUpdated flags the change for other
        // readers.
        SearchItems.getInstance().delmTravelItemMap();
        SearchItems.getInstance().setmLoaded(false);
        SearchItems.getInstance().ensureLoadedOtherTravelGuides(getResources(), getPackageName(), this);
        SearchItems.hasToBeUpdated = true;

        Bundle aBundle = getIntent().getExtras();

        mTitle = getString(R.string.all_travel_destinations);
        mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
        mIntroItem = mDisplayContext.getIntroItem();
        mLocationEnabled = mDisplayContext.isLocationEnabled();
        // Defaults when the extras are absent: fast scroll off, search on.
        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);

        // Window features must be requested before setContentView, which init calls below, so this
        // has to stay ahead of init().
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setTitle(mTitle);

        // The same DISABLE_HOME extra is passed on to detail screens in showDestinationDetail.
        boolean disableHome = getIntent().getExtras().getBoolean("DISABLE_HOME");
        if (getSupportActionBar() != null && !disableHome) {

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuActionsHelper.createMenu(this, menu, R.menu.start);

        MenuItem item = menu.findItem(R.id.action_bar_search);
        item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!MenuActionsHelper.onSelect(this, item)) {

            // MenuActionsHelper gets the first chance; only items it does not handle reach search
            // and home.
            if (item.getItemId() == R.id.action_bar_search) {

                onSearchRequested();

            } else if (item.getItemId() == android.R.id.home) {

                Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));

                // Keeps the simple class name with its leading dot, e.g. ".StartActivity" from
                // "a.b.StartActivity", and rebinds it under this app's package as getPackageName()
                // + ".StartActivity".
                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);

                // CLEAR_TOP brings an existing start activity to the front and finishes the
                // activities above it.
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {

                    startActivity(aIntent);

                } catch (Exception e) {

                    try {

                        // Second attempt uses the class exactly as MenuHelper returns it; if that
                        // also throws, the name is rebuilt under this package once more and any
                        // exception from that last start is not caught.
                        aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(aIntent);

                    } catch (Exception e1) {

                        classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

                        Log.e("Package", "classNameFor Intent: " + classNameforIntent);

                        aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);

                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(aIntent);
                    }

                }
            }
        }

        // Returns true for every item, so the event counts as consumed even when nothing matched.
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();


        // The adapter may still be null while the worker thread is loading, hence the check;
        // updates are stopped through the main-thread Handler and restarted in onResume.
        if (mLocationEnabled && mListAdapter != null) {
            new Handler().post(new Runnable() {
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    /**
     * Registers no menu entries, so a long press shows nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mLocationEnabled && mListAdapter != null) {
            // Resetting the title drops any accuracy suffix that updateTitle appended earlier.
            setTitle(mTitle);
            new Handler().post(new Runnable() {
                public void run() {
                    mListAdapter.enableLocationUpdates();
                }
            });
        }

        SearchItems.getInstance().delmTravelItemMap();
        SearchItems.getInstance().setmLoaded(false);
        SearchItems.getInstance().ensureLoadedOtherTravelGuides(getResources(), getPackageName(), this);
        SearchItems.hasToBeUpdated = true;

    }

    /**
     * Appends the fix accuracy to the base title, e.g. the title, " / ", the accuracy label and
     * the formatted meters; a null location or one without accuracy leaves the title unchanged.
     */
    public void updateTitle(Location pLocation) {

        Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));

        if (pLocation != null && pLocation.hasAccuracy()) {

            setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
        }
    }

    void init() {

        // The layout must exist before the worker posts initList, and the progress spinner stays
        // on until the list is bound.
        setContentView(R.layout.main);

        setProgressBarIndeterminateVisibility(true);

        // initAdapter does file checks and content parsing, so it runs off the UI thread; initList
        // touches views and is posted back to it. initLocation runs on this worker right after the
        // post, so it may run before or after initList.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                initAdapter();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If initAdapter failed, mListAdapter is null and initList attaches no list.
                        initList();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
                if (mLocationEnabled) {
                    initLocation();
                }
            }
        }, "Loading and calculate");
        thread.start();
    }

    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when a connectivity service and an active network both exist and that network
        // is connected or connecting; false otherwise.
        return (cm != null && cm.getActiveNetworkInfo() != null) ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
    }

    /**
     * Adds the footer only when the app reports content available; a ViewStub can be inflated
     * once, so a second call would fail after the stub has been replaced.
     */
    protected void initFooter() {
        TTG_App appState = ((TTG_App) getApplicationContext());
        if (appState.isContentAvilable()) {
            ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
            aViewStub.setLayoutResource(R.layout.footer_text);
            View aView = aViewStub.inflate();
            TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
            aTextView.setText(mTitle);

            FooterHelper.adaptHome(this, aView);
        }
    }

    void initAdapter() {

        try {

            // Reads the destination list from the raw resource; if the display context holds one
            // or more items, those replace the parsed list.
            TravelContent tc = TravelContentRepository.readContent(getResources(), R.raw.destination, null);
            if (mDisplayContext.isOnlyOneItemAvailable() || mDisplayContext.isMoreThanOneItemAvailable())
                tc.setTravelItems(mDisplayContext.getAllItems());

            mDestinationList = tc;

            if (tc == null)
                finish();

            TTG_App.loadProp(OtherTravelGuidesActivity.this, TTG_App.PROP_CONTENTCODE);

            // clients view shows alphabetical list
            List<TravelItem> tempElements = new ArrayList<TravelItem>(tc.getTravelItems());
            // The reversed list feeds a TreeMap keyed "1"+cat for stored guides and "2"+cat for
            // others, so string order puts every stored guide first and sorts each group by cat.
            // Example: Rome (stored), Athens, Berlin (stored) give keys "1Rome", "2Athens",
            // "1Berlin", ordered Berlin, Rome, Athens. Items sharing a key replace each other, so
            // for a repeated name the one earlier in the original list is kept.
            Collections.reverse(tempElements);

            TreeMap<String, TravelItem> tm = new TreeMap<String, TravelItem>();
            int index = 0;
            Iterator<TravelItem> iterator = tempElements.iterator();
            while (iterator.hasNext()) {
                TravelItem travelItem = iterator.next();

                // A guide counts as stored when files/<code>/main.tlc exists in internal storage;
                // onItemClick uses the same test.
                if (new File(getFilesDir(), travelItem.getCode() + "/main.tlc").exists()) {

                    // The author field holds the group label, which setSectionItems compares to
                    // find group boundaries.
                    travelItem.setAuthor(getString(R.string.other_guides_downloaded));
                    tm.put("1" + travelItem.getCat(), travelItem);
                    noGuideAvailabe = false;

                } else {

                    travelItem.setAuthor(getString(R.string.other_guides_other));
                    tm.put("2" + travelItem.getCat(), travelItem);

                }
                ++index;
            }

            List<TravelItem> sectionedElements = new ArrayList<TravelItem>();
            sectionedElements.addAll(tm.values());

            tc.setTravelItems(sectionedElements);

            tc.setTravelItems(setSectionItems(tc.getTravelItems()));

            // The sorted list with headers goes back into the display context, and the intro item
            // is read again from it.
            mDisplayContext.setItems(tc);
            mIntroItem = mDisplayContext.getIntroItem();

            mListAdapter = new MenuScreenOtherDestinationsAdapter(
                    getApplicationContext(), R.layout.menu_screen_other_guides, tc.getTravelItems());
            mListAdapter.setCallback(this);

        } catch (Exception ex) {
            // Any failure is logged and not rethrown, so the worker still posts initList, with
            // mListAdapter left null.
            Log.e(OtherTravelGuidesActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
    }

    /**
     * Walks the sorted list and inserts a header row before the first item and wherever an item's
     * author differs from the previous one; each header carries the author as type and headline.
     * Example: Berlin, Rome (stored), Athens (other) become header, Berlin, Rome, header, Athens.
     * With no stored guide, the items are returned without headers.
     */
    private List<TravelItem> setSectionItems(List<TravelItem> aTravelItems) {

        System.gc();
        List<TravelItem> aTravelItemsWithIndex = new ArrayList<TravelItem>();
        TravelItem aParentItem = null;

        for (int i = 0; i < aTravelItems.size(); ++i) {
            TravelItem aCurrentItem = aTravelItems.get(i);

            if (aParentItem == null) {

                String aSectionHeader = aCurrentItem.getAuthor();

                if (!noGuideAvailabe) {
                /* Section Item Erstellen */
                    TravelItem aIndexTravelItem = new TravelItem();
                    aIndexTravelItem.setCat(SECTION_ITEM);
                    aIndexTravelItem.setType(aSectionHeader);
                    aIndexTravelItem.setHeadline(aSectionHeader);

                    aTravelItemsWithIndex.add(aIndexTravelItem);
                }
            } else if (aParentItem != null && !aParentItem.getAuthor().equals(aCurrentItem.getAuthor())) {

                String aSectionHeader = aCurrentItem.getAuthor();

                if (!noGuideAvailabe) {
                /* Section Item Erstellen */
                    TravelItem aIndexTravelItem = new TravelItem();
                    aIndexTravelItem.setCat(SECTION_ITEM);
                    aIndexTravelItem.setType(aSectionHeader);
                    aIndexTravelItem.setHeadline(aSectionHeader);

                    aTravelItemsWithIndex.add(aIndexTravelItem);
                }

            }

            aTravelItemsWithIndex.add(aCurrentItem);
            aParentItem = aCurrentItem;
        }

        return aTravelItemsWithIndex;
    }

    void initLocation() {

        LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The adapter is null when initAdapter failed, and then no location updates are set up.
        if (mListAdapter != null) {
            mListAdapter.init(aLocationManager);
        }
    }

    void initList() {

        // The header always shows the intro item, but the text and expand views become clickable
        // (handled by onClick) only if the item has a phone, email, contact data, website or
        // coordinate.
        if (mIntroItem != null) {

            new HeaderHelper(this).setupHeader(mIntroItem);

            if ((mIntroItem.getPhone() != null) || (mIntroItem.getEmail() != null) || (mIntroItem.getContactData() != null) || (mIntroItem.getWebsite() != null) || (mIntroItem.getLatitude() != null) || (mIntroItem.getLongitude() != null)) {

                View aView;

                aView = findViewById(R.id.contentmaintext);

                aView.setOnClickListener(this);

                findViewById(R.id.contentmainexpand).setOnClickListener(this);

            }
        }

        // Without an adapter or with an empty list no adapter is attached, so the list shows
        // nothing and clicks are not wired.
        if (mListAdapter != null && mListAdapter.getmTravelItems() != null && mListAdapter.getmTravelItems().size() > 0) {
            ListView aListView = getListView();
            aListView.setAdapter(mListAdapter);
            aListView.setOnItemClickListener(this);
            aListView.setFastScrollEnabled(true);
        }

    }

    // ----------------------------------
    // Internal helpers
    // ----------------------------------

    synchronized Intent lookupContext(TravelItem pTravelItem) {

        // Each item's intent is built once by DisplayController and cached. A failed build is
        // logged, not cached, and returns null so a later call retries. Callers get the cached
        // instance, so extras they add, such as tlc.title, stay on it for later lookups.
        Intent aIntent = mContextMap.get(pTravelItem);
        if (aIntent == null) {
            try {
                aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, aIntent);

            } catch (Exception ex) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
            }
        }

        return aIntent;

    }

    // ----------------------------------
    // AdapterView.OnItemClickListener implementation
    // ----------------------------------

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Checks run in order: header rows do nothing, a website starting with "market" opens that
        // URI with ACTION_VIEW, a stored guide becomes current, and anything else opens the detail
        // screen. getWebsite is read for every non-header row, so it must not be null.
        TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);

        if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(SECTION_ITEM)) {
            /* Nichts Passiert wenn es ein Header Item ist*/
        } else if (aTravelItem.getWebsite().startsWith("market")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(aTravelItem.getWebsite()));
            startActivity(intent);
        } else if (new File(getFilesDir(), aTravelItem.getCode() + "/main.tlc").exists()) {

            // Saves the chosen code and name as the current content, then starts the splash screen
            // with CLEAR_TOP and a "Reload" extra so the app starts over with that guide.
            TTG_App.saveProp(OtherTravelGuidesActivity.this, TTG_App.PROP_CONTENTCODE, aTravelItem.getCode());
            TTG_App.saveProp(OtherTravelGuidesActivity.this, TTG_App.PROP_DEST_NAME, aTravelItem.getCat());
            Log.d("LIB", "DEST_NAME " + aTravelItem.toTlcString());
            Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            aIntent.putExtra("Reload", getString(R.string.reload_app));
            startActivity(aIntent);

        } else {
            showDestinationDetail(aTravelItem);
        }

    }

    private void showDestinationDetail(TravelItem pTravelItem) {

        // Changes the item itself before the lookup so DisplayController builds the intent for the
        // detail screen without contact data.
        pTravelItem.setScreentype("menu_screen_destination_detail");

        pTravelItem.setContactData(null);
        Log.d("set screentype", "menu_screen_destination_detail");

        Intent aIntent;
        try {
            aIntent = lookupContext(pTravelItem);
            // An intent carrying a serialized travel item gets the list title; otherwise the
            // item's cat is used.
            if ((aIntent.getExtras() != null) && (aIntent.getExtras().getSerializable("tlc.travelitem") != null))
                aIntent.putExtra("tlc.title", mTitle);
            else
                aIntent.putExtra("tlc.title", pTravelItem.getCat());

        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to show next travel item", ex);
            return;
        }

        try {

            // On tablets the same extras are sent to the dialog variant of the detail screen.
            if (TabletHelper.isTablet(getApplicationContext())) {

                aIntent.setClass(getApplicationContext(), DestinationDetailActivity_Dialog.class);
            }

            if (getIntent().getExtras().getBoolean("DISABLE_HOME"))
                aIntent.putExtra("DISABLE_HOME", true);
            startActivity(aIntent);

        } catch (Exception ex) {

            try {

                // First fallback rebinds the simple class name under this app's package.
                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);

                startActivity(aIntent);

            } catch (Exception e) {

                try {

                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    // Second fallback swaps the last package segment for "ttg", e.g. package
                    // "a.b.guide" and ".X" give "a.b.ttg.X".
                    aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                    startActivity(aIntent);

                } catch (Exception exc) {
                    try {
                        // When the last attempt fails the error is only logged and nothing opens.
                        Log.e(getClass().getName(), "failed", exc);

                    } catch (Exception e1) {

                        Log.e(getClass().getName(), "failed to show next travel item", e1);
                    }
                }
            }
        }
    }

    /**
     * Intro Item Header
     */
    @Override
    public void onClick(View v) {

        // Opens the intro item the same way as the detail screen, including both class-name
        // fallbacks. A null intent from lookupContext makes the extras check throw, and the outer
        // catch turns that into a silent return.
        try {
            Intent aIntent;

            aIntent = lookupContext(mIntroItem);

            if ((aIntent.getExtras() != null) && (aIntent.getExtras().getSerializable("tlc.travelitem") != null))
                aIntent.putExtra("tlc.title", mTitle);
            else
                aIntent.putExtra("tlc.title", mIntroItem.getCat());

            try {

                startActivity(aIntent);

            } catch (Exception ex) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                    startActivity(aIntent);

                } catch (Exception e) {
                    try {
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                        startActivity(aIntent);

                    } catch (Exception exc) {
                        try {
                            Log.e(getClass().getName(), "failed", exc);

                        } catch (Exception e1) {
                        }
                    }
                }

            }

        } catch (Exception ex) {
            return;
        }

    }
}

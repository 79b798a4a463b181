/*
 * Shows the travel items flagged as "around" from every content file named by the item passed in
 * the launching intent, each tagged with its source file. Loading runs on a worker thread;
 * location setup and list binding then run on the UI thread. The list is cut to a maximum count
 * and an optional radius. A filter dialog, opened from the footer button or the action bar,
 * toggles per-category flags in filterSet, which selectionMapping links to content indexes, and
 * picks a radius position. Confirming the dialog reloads the list through initRefresh.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Shows a list of locations around the current position. The displayed categories and the radius can be chosen in the filter dialog.
 */
public class AroundRadiusActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

	private static final int MENU_LOCATION_CONFIG = 2;
	private static final int MENU_SEARCH = 1;
	
	/**
	 * Items loaded by the last load pass; the list adapter is built on this list, and each reload
	 * replaces the list.
	 */
	private List<TravelItem> mAllItems;
	/**
	 * Stays null until the first background load has finished, so the lifecycle callbacks check it
	 * before use.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Wraps mListAdapter; initList binds this wrapper to the ListView whenever it is set.
	 */
	protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
	/**
	 * The footer containing the button to switch to map display (if available)
	 * and the button to switch the filter for displayed positions
	 */
	private View footerView;
	/**
	 * The filter for the displayed positions. Each entry represents one
	 * category (usually one city)
	 */
	private boolean[] filterSet;
	/**
	 * The possible category choices (usually the city names)
	 */
	private Vector<String> filter_names;
	/**
	 * Maps the list of possible filter choices (possibly not visible due to
	 * missing data) to the list of visible filter choices.
	 */
	private Vector<Integer> selectionMapping;
	//Maximum number of items to show, only applied if showNotAll is set
	public int toShow;
	/**
	 * Assigned in onCreateOptionsMenu; changeFilterIcon needs the menu to have been created first.
	 */
	private MenuItem filter_menuItem;
	/**
	 * Set to false when max_show_Around does not parse as an int; then neither the count cap nor
	 * the radius cap is applied.
	 */
	public boolean showNotAll=true;

	/**
	 * Item from the launching intent; its getContents() entries have the form "name%icon.ext" and
	 * name the content files to load.
	 */
	private TravelItem mAround;

	/**
	 * Read back after setTitle so that onResume and analytics use the localized text.
	 */
	private String mTitle=null;
	private boolean singleSelect=false;
	/**
	 * Index into the dialog_radius_array resources; 0 means no radius limit.
	 */
	private int mManuellRadiusPosition = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		// The extras must hold "tlc.travelitem", or getExtras() or the cast fails here.
		super.onCreate(icicle);
		if (getString(R.string.hide_title).equals("yes")) requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("PoiMapActivityOffline","Offmap activity onCreate");
		mAround=(TravelItem) getIntent().getExtras().get("tlc.travelitem");

		// Window features must be requested before setContentView, which only runs later in
		// init().
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setTitle(R.string.m_desc_around);
		mTitle=getTitle().toString();
		
		// A value that is not a number, such as an empty string, lands in the catch and disables
		// the count and radius caps.
		try {toShow=Integer.parseInt(getString(com.wellatix.android.guide.R.string.max_show_Around));}catch (Exception e) {showNotAll=false;}
		Log.d("AroundActivity", "NearMe AroundActivity toShow "+toShow);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.actionbar, menu);
	    menu.findItem(R.id.action_bar_map).setVisible(true);
	    filter_menuItem = menu.findItem(R.id.menu_filter);
	    filter_menuItem.setVisible(true);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true when MenuActionsHelper handled the item; otherwise it is replaced by the
		// result of the superclass call below.
		boolean retVal=true;

    	if (!MenuActionsHelper.onSelect(this, item)) {
    		if (item.getItemId() == android.R.id.home) {
                Intent aIntent=new Intent(this,MenuHelper.getStartActivity(this));
                // Keeps only the simple class name with its leading dot, e.g. ".Start" from
                // "a.b.Start", so it can be moved under this app's package.
                String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tries the rewritten package first. On failure it tries the class as MenuHelper
                // returned it, and then the rewritten name once more, with no catch around that
                // last attempt.
                try {startActivity(aIntent);} catch (Exception e) {
                	//Class Intent not found -> Change package
                	try {
                		aIntent=new Intent(this,MenuHelper.getStartActivity(this));
                		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(aIntent);
                	}
                	catch (Exception ex) {
                		classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                		Log.e("Package","classNameFor Intent: "+classNameforIntent);
                		aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
                		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(aIntent);
                	}
                }
            }
    		else if (item.getItemId() == R.id.action_bar_map) {
    			// Passes the adapter and the filter state so the map shows the same filtered set;
    			// !showNotAll signals that no count cap is active.
    			FooterHelper.showNearMeMap(this, mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);
    		}
    		else if (item.getItemId() == R.id.menu_filter) {
    			showFilterDialog();
    		}
    		
    		// Runs for every item MenuActionsHelper did not handle, including home, map and
    		// filter.
    		retVal= super.onOptionsItemSelected(item);
    	}
		return retVal;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        if (mListAdapter != null) {
    	    // Posting defers the call until after the lifecycle callback returns. It reads
    	    // mListAdapter at run time, so it acts on whichever adapter is current then.
    	    new Handler().post(new Runnable() {
    		    public void run() {
   		            mListAdapter.disableLocationUpdates();
    		    }
    	    });
    	}
    }
    
    @Override
    protected void onResume() {
      Log.d("PoiMapActivityOffline","Offmap activity onResume");
    	super.onResume();
        if (mListAdapter != null) {
        	// Restores the title taken in onCreate, in case it was changed while paused.
        	setTitle(mTitle);
    	    new Handler().post(new Runnable() {
    		    public void run() {
   		            mListAdapter.enableLocationUpdates();
    		    }
    	    });
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// mTitle is set in onCreate, so a screen view is sent on every start.
    	if (mTitle != null) {
    	    // Send view for analytics
            EasyTracker.getInstance().setContext(getApplicationContext());        
            EasyTracker.getTracker().sendView(mTitle);
    	}
    }

    /**
     * The layout and footer are set up synchronously. Content files are then read off the UI
     * thread, and adapter location setup and list binding are posted back to the UI thread,
     * because they touch views.
     */
    void init() {
        setContentView(R.layout.main);
        setProgressBarIndeterminateVisibility(true);
        initFooter();     
       
        // do remaining init asynchronously
        Thread thread = new Thread(new Runnable() {
            public void run() {
            	// Fills mAllItems, filter_names, selectionMapping and filterSet before anything on
            	// the UI thread uses them.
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
    
    void initMapForFooter()
    {
    	// Uses the current mListAdapter, so it must run after the adapter exists; initList calls
    	// it again after each load.
    	FooterHelper.initNearMeMap(this, footerView, mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);
    }
    
    void initFooter() {
		// The stub can be inflated only once, so this must run once per layout.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		
		aViewStub.setLayoutResource(R.layout.footer_near_me);

		View aView = aViewStub.inflate();
		// Wires the filter button to this activity's onClick(View), which opens the filter dialog.
		initFilter(this, aView);		
		footerView = aView;
		
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		
		aTextView.setText(R.string.m_desc_around);
		
		FooterHelper.adaptNearMeMap(this, aView);
		
		// The footer is inflated and configured but kept hidden.
		aView.setVisibility(View.GONE);
    }

    
    /**
     * First load: it also rebuilds the filter names and mapping, and resets every filter flag to
     * true.
     */
    void initAdapter() {
        mAllItems = new ArrayList<TravelItem>();
		
		try {
			// On failure the empty list from the line above stays in place, so the adapter is
			// still built.
			mAllItems = loadAllWithLocation(getResources());
        } catch (Exception ex) {
            Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
		
    	// The adapter and its wrapper both get this activity as callback. The adapter sorts by
    	// distance once initLocation passes it a LocationManager.
    	mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
    	mListAdapter.setCallback(this);
    	mListAdapter.setSortByDistance(true);
        mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
        mListAdapterAd.setCallback(this);

    }

    /**
     * This is the reload after the filter dialog. It honours filterSet and leaves filter_names and
     * selectionMapping as they are.
     */
    void initAdapterRefresh() {
        // Reloads honouring the current filterSet; a fresh adapter replaces the previous one.
        mAllItems = new ArrayList<TravelItem>();
		
		try {
			mAllItems = loadAllWithLocationRefresh(getResources());
        } catch (Exception ex) {
            Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
    	mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
    	mListAdapter.setCallback(this);
    	mListAdapter.setSortByDistance(true);
        mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
        mListAdapterAd.setCallback(this);
    }


    /**
     * Returns true only when the "isOffmap" content exists and holds at least one travel item; any
     * exception yields false.
     */
    private static boolean isOffmap(Context pContext)
	{
		try{
	        TravelContent aTravelContent;
			boolean offmap=false;
	        aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");	
	    	if((null==aTravelContent) ||(null==aTravelContent.getTravelItems())||(aTravelContent.getTravelItems().size()==0)){
	    		offmap=false;
	    	}
	    	else{
	    		offmap=true;
	    	}
	    	return offmap;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
    
    /**
     * Same parsing as loadAllWithLocation, but it skips content files whose filter entry is
     * unchecked and leaves the filter vectors untouched.
     */
    private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		
        try {
        	String[] aAroundResources = mAround.getContents();
			
			for (int i = 0; i < aAroundResources.length; i++) {
				// indexOf maps a content index to its filter position. With contents 0..2 and
				// mapping [0, 2], content 1 has no filter entry and is always loaded, and content
				// 2 follows filterSet[1].
				if(selectionMapping.indexOf(i) == -1 ||
						filterSet[selectionMapping.indexOf(i)]) {
					String aAroundResource = aAroundResources[i];
					
					// For "city%pin.png" the resource name is "city" and the icon name is "pin".
					// An entry without "%" makes substring throw, and the catch returns the items
					// collected so far.
					String aResourceName = aAroundResources[i].
							substring(0, aAroundResource.indexOf("%"));
					
					String aIconName = aAroundResources[i].
							substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
					
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
					
					// Zero means no resource of that name exists in this package, so the entry is
					// skipped.
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase() + ".tlc", aIconName);
						
						if (aTravelContent.getTravelItems() != null) {
							List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.isAround()) {						
									// Records the source content name on each item before it joins
									// the combined list.
									aTravelItem.setFromForPinn(aResourceName);
					                aLocationAwareItems.add(aTravelItem);
								}
							}
						}
					}
				}
			}
			return aLocationAwareItems;
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load around resources", ex);
        }
        
        return aLocationAwareItems;
	}
	
	/**
	 * Must run on the UI thread after the adapter exists. The count cap is applied first, and the
	 * optional radius cap only while showNotAll is true.
	 */
	void initLocation() {
        LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// init sorting by location
		mListAdapter.init(aLocationManager);

		if (showNotAll) {
			while (mListAdapter.getCount() > toShow) {
				// Removes from the tail until at most toShow items remain; with toShow 20 and 35
				// items, 15 are dropped.
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));				
			}
			
			if (mManuellRadiusPosition != 0) {
				Resources res = getResources();
				// The value array runs parallel to the spinner's label array, so the spinner
				// position picks the distance in metres.
				int[] values = res.getIntArray(com.wellatix.android.guide.R.array.dialog_radius_array_value);
				int valueInMeter = values[mManuellRadiusPosition];
				// Stops at the first tail item inside the radius, so it trims correctly only when
				// items are ordered by ascending distance. With a 1000 m limit and a tail of 800,
				// 1200, 1500, the 1500 and 1200 items are removed.
				while (mListAdapter.getCount() > 0 && mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre() > valueInMeter) {
					Log.d("Radius", "Radius remove "+mListAdapter.getItem(mListAdapter.getCount() - 1).getHeadline()+" "+valueInMeter+"<"+mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre());
					mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));					
				}
			}
		}
	}
    
    /**
     * Binds the list and footer map, then handles the empty case and a first item at distance 0.
     */
    void initList() {        
        // set adapter
        ListView aListView = getListView();
        
		// Click handling goes through the bound adapter, so onItemClick reads items from the
		// wrapper.
		if (mListAdapterAd != null) aListView.setAdapter(mListAdapterAd); else aListView.setAdapter(mListAdapter);
		
		aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(true);
        
        initMapForFooter();
        
        // The empty message distinguishes a radius that excluded everything from having no items
        // at all.
        if (mListAdapter.getCount() == 0) {
        	((ProgressBar)findViewById(android.R.id.progress)).setVisibility(View.GONE);
        	TextView aTextView = (TextView) findViewById(R.id.progresstext);
        	aTextView.setPadding(10, 10, 10, 10);
        	
        	aTextView.setBackgroundResource(R.drawable.view_item_bg);
	
        	if (mManuellRadiusPosition != 0) {
        		aTextView.setText(R.string.dialog_filter_radius_none);
			} else {
        		aTextView.setText(R.string.watchlist_none);
			}
        }
        
        if(mListAdapter.getCount() != 0 && mListAdapter.getItem(0)!=null){
	        TravelItem ti = mListAdapter.getItem(0);
	        Log.d("Arounds","DistanceInMetre "+ti.getDistanceInMetre());
	        
	        // A distance of exactly 0 for the nearest item is treated as a failed location fix,
	        // and a short toast is shown.
	        if(ti.getDistanceInMetre() == 0 ){
	        	Toast.makeText(this,this.getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
	        }
        }
    }
	
	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Reads the item from the bound adapter (usually the ad wrapper), so positions match what
		// is shown on screen.
		TravelItem aTravelItem =  (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent=null;
		try {
			aIntent = DisplayController.handle(this, aTravelItem);
		} catch (Exception e1) {e1.printStackTrace();}
		// DisplayController.handle may throw. aIntent then stays null and nothing opens.
		if (aIntent == null) {
			return;
		}
		// The item's category is passed on as the title of the next screen.
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
		// Tries the intent as built; then the same simple class name under this app's package;
		// then under a sibling "ttg" package. For a package "x.y.z" and class ".Detail" that gives
		// "x.y.ttg.Detail".
		try {startActivity(aIntent);} catch (Exception e) {
			try {//Class Intent not found -> Change package
				String
				classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e2) {
				try {//Class Intent not found -> Change package
						String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						aIntent.setClassName(getPackageName(),getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
						startActivity(aIntent);
				} catch (Exception e3) {Log.e(getClass().getName(), "failed", e3);}
			}
		}
    }
    
    /**
     * Builds the item list and also rebuilds the filter: one name per content file whose intro
     * item has a type or headline, with the content index stored at the same position in
     * selectionMapping.
     */
    private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		
        try {
        	// New vectors are created on every call, so earlier filter names and mappings are
        	// discarded.
        	filter_names = new Vector<String>();
        	selectionMapping = new Vector<Integer>();
        	
        	String[] aAroundResources = mAround.getContents();
			
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				
				String aResourceName = aAroundResources[i].
						substring(0, aAroundResource.indexOf("%"));
				
				String aIconName = aAroundResources[i].
						substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
				
				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
				
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase() + ".tlc", aIconName);
					
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()) {						
								aTravelItem.setFromForPinn(aResourceName);
				                aLocationAwareItems.add(aTravelItem);
							}
						}
					}
					
					//Add introduction item to filter
					if (aTravelContent.getIntroItem() != null &&
							(aTravelContent.getIntroItem().getTypes() != null ||
							aTravelContent.getIntroItem().getHeadline() != null)) {
						// The intro item's first type is preferred as the category label, and its
						// headline is the fallback.
						if (aTravelContent.getIntroItem().getTypes() != null  &&
								aTravelContent.getIntroItem().getTypes()[0] != null) {
							filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);
						} else if (aTravelContent.getIntroItem().getHeadline() != null ) {
							filter_names.add(aTravelContent.getIntroItem().getHeadline());
						}
						// Links this filter position to content index i, which
						// loadAllWithLocationRefresh looks up with indexOf.
						selectionMapping.add(i);
					}
				}
			}
			
			// Every category starts checked, so the first load shows items from all content files.
			filterSet = new boolean[filter_names.size()];
			for (int y = 0; y < filterSet.length; y++) {
				filterSet[y] = true;
			}
			
			return aLocationAwareItems;
        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load around resources", ex);
        }
        
        return aLocationAwareItems;
	}
	
	/**
	 * Shows the footer filter button with the "filter_off" icon, and routes clicks to
	 * onClick(View).
	 */
	private void initFilter(Activity pActivity, View pView)
	{	
			pView.findViewById(R.id.button_filter).setVisibility(View.VISIBLE);		
			ImageButton aButton=(ImageButton)pView.findViewById(R.id.button_filter);

			// The drawable is resolved by name at run time; a missing name gives 0.
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable",getPackageName());

			Log.d("Identifier", " "+aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));

			aButton.setOnClickListener(this);
	}
	
	/*
	 * Show the filter dialog
	 */
	public void showFilterDialog()
	{
		// The dialog edits filterSet and mManuellRadiusPosition directly; only the dialog button
		// triggers a reload.
		final Dialog dialog = new Dialog(AroundRadiusActivity.this);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.setTitle(R.string.filter);
        
    	Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                dialog.dismiss();
                initRefresh();
            }
    });
        
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
        // The adapter gets the same filterSet array the click listener toggles, so the check state
        // and the data share one array.
        DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this, R.layout.dialog_filter_entry,filter_names,filterSet);
        listView.setAdapter(aListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
 				Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick"+position);
 				// The flag is flipped at once. Closing the dialog without the button keeps the
 				// change, and it applies at the next reload.
 				filterSet[position]=!filterSet[position];
 				}
 			}
         );
        
        
        //auswahl
        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
      //  FİRST START SET TO AS CURRENT
        spinner.setSelection(mManuellRadiusPosition);
        
        
        dialog.show();
	}
	
	
    /**
     * Inner class so it can write the activity's radius position; the value is applied only at the
     * next reload.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
            View view, int pos, long id) {
            
        	// Position 0 disables the radius limit in initLocation and changes the empty-list
        	// message in initList.
        	mManuellRadiusPosition = parent.getSelectedItemPosition();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

	@Override
	public void onClick(View v) {
		final Dialog dialog = new Dialog(AroundRadiusActivity.this);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.setTitle(R.string.filter);
        
    	Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                dialog.dismiss();
                initRefresh();
            }
    });
        
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
        DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this, R.layout.dialog_filter_entry,filter_names,filterSet);
        listView.setAdapter(aListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
 				Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick"+position);
 				filterSet[position]=!filterSet[position];
 				}
 			}
         );
        
        
        //auswahl
        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
      //  FİRST START SET TO AS CURRENT
        spinner.setSelection(mManuellRadiusPosition);
        
        
        dialog.show();
	}

	/*
	 * Called from dialog
	 */
	@Override
	public void onClick(DialogInterface dialog, int item) {
	}

	/*
	 * Called from dialog
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	/**
	 * Stops location updates on the adapter that is about to be replaced. It refreshes the footer
	 * map and filter icon, then reloads on a worker thread as init() does, this time honouring
	 * filterSet.
	 */
	private void initRefresh() {
		if (mListAdapter != null) {
    	    mListAdapter.disableLocationUpdates();
    	}
    	
        // Runs before the reload, so it still sees the old adapter; initList calls it again with
        // the new one.
        initMapForFooter();
        changeFilterIcon(this, footerView);
        
     	// do remaining init asynchronously
	    Thread thread = new Thread(new Runnable() {
	        public void run() {
	        	// Replaces mListAdapter and mListAdapterAd off the UI thread, before the UI steps
	        	// below use them.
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
	
	/**
	 * Shows "filter_on" when at least one category is unchecked and "filter_off" when all are
	 * checked, on both the footer button and the action bar item.
	 */
	private void changeFilterIcon(Activity pActivity, View pView)
	{
		boolean filter=false;
		// An empty filterSet leaves filter false, so the "off" icon is shown.
		for (int i = 0; i < filterSet.length; i++) {
			if (!filterSet[i]) filter=true;
		}	

		if (filter) {				
			View aFilterView = pView.findViewById(R.id.button_filter);			
	 		aFilterView.setVisibility(View.VISIBLE);		
	 		
	 		ImageButton aButton=(ImageButton)pView.findViewById(R.id.button_filter);

	 		int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", "drawable",getPackageName());
	 		Log.d("Identifier", " "+aIdentifier);
	 		
			aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			
			// Requires onCreateOptionsMenu to have run, since filter_menuItem is assigned there.
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));
	    } else {
			View aFilterView = pView.findViewById(R.id.button_filter);			
	 		aFilterView.setVisibility(View.VISIBLE);		
	 		
	 		ImageButton aButton=(ImageButton)pView.findViewById(R.id.button_filter);

	 		int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable",getPackageName());
	 		Log.d("Identifier", " "+aIdentifier);
	 		
			aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));
		}	
	}
}

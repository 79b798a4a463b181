/*
 * Runs the search screen of a travel guide. On tablets it forwards the incoming intent to
 * SearchFragmentActivity and closes; on phones init picks a path from the intent action.
 * ACTION_VIEW opens one selected item's detail screen at once, while ACTION_SEARCH shows a list
 * and starts a background thread that scans every searchable content resource. That thread posts
 * each resource's matches to the list adapter on the UI thread and keeps the title count and
 * progress indicators up to date. The query, adapter, progress views and worker thread are shared
 * between the UI thread and the worker; onNewIntent interrupts the worker and resets them, and
 * onDestroy interrupts the worker. A worker's posts are dropped once a newer search replaced it.
 */
package com.wellatix.android.guide;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that displays search results.
 * 
 */
public class SearchActivity extends SherlockListActivity implements OnItemClickListener
{
    /**
     * Item id for the menu entry added in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private static final int MENU_SEARCH = 1;
    
    /**
     * Store the query object here so we have access to it in different threads.
     */
    protected String mQuery;
    /**
     * Header template.
     */
    protected String mHeaderTemplate;
    /**
     * Built anew by initList for every search. The worker only adds to it through runOnUiThread,
     * and updateHeader reads its count for the title.
     */
    private MenuScreenSearchAdapter mSearchResultsAdapter;
    
    /**
     * Worker created by executeSearch. findMatches polls its interrupt flag after each resource,
     * and cancelSearch sets that flag.
     */
    private Thread mSearchThread;
    /**
     * Looked up in initProgress; findMatches sets its maximum to the number of searchable
     * resources and advances it once per resource.
     */
    private ProgressBar mSearchProgressBar;
    /**
     * Shows the searching text while the scan runs and is replaced by the not-found prompt when
     * nothing matches.
     */
    private TextView mSearchProgressText;
    
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        // On a tablet this branch returns right after finish(), so no window features or content
        // are ever set up here.
        if(TabletHelper.isTablet(getApplicationContext()))
        {
        	//if this activity is opened on a tablet it needs to be redirected to its fragment equivalent
        	Intent intent = getIntent();
        	intent.setClass(getApplicationContext(), SearchFragmentActivity.class);
        	startActivity(intent);
        	finish();
        }
        else
        {
        	Log.d("im searchactivity", "searchactivity ja");
        	// Window features must be requested before setContentView, which search calls through
        	// init, so these calls have to come first.
        	requestWindowFeature(Window.FEATURE_PROGRESS);
        	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        	init(getIntent());
        	getSupportActionBar().setHomeButtonEnabled(true); 
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        }        
    }
    
    @Override
    protected void onNewIntent(Intent pIntent) 
    {
        super.onNewIntent(pIntent);
        cancelSearch();
        // reset data
        mQuery = null;
        mHeaderTemplate= null;
        mSearchResultsAdapter = null;
        mSearchThread = null;
        mSearchProgressBar = null;
        mSearchProgressText = null;
        init(pIntent);
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // The interrupt is only noticed between resources, so a scan already in progress finishes
        // its current file first.
        cancelSearch();
    }
    
	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
	    return super.onCreateOptionsMenu(menu);
	}
	
	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        // The search entry returns early, while the home button closes the activity and still
	        // passes the event on to super.
	        case MENU_SEARCH:
	        	onSearchRequested();
	            return true;
	    }
		if (item.getItemId() == android.R.id.home)
		{ 
			finish();				
		}
	    return super.onOptionsItemSelected(item);
	}
    
    void init(Intent pIntent) 
    {
        // The title is set before any branch, so it applies even for actions that neither branch
        // handles.
        setTitle(R.string.search_label);
        if (Intent.ACTION_VIEW.equals(pIntent.getAction())) 
        {
            view(pIntent);
        }
        else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) 
        {
            search(pIntent);
        }
    }
    
    void view(Intent pIntent) 
    {
        // The data string is the key SearchItems uses to find the chosen item; the activity then
        // finishes and never shows a list.
        String aSelection = pIntent.getDataString();
        TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
        // A key that matches no item opens nothing.
        if (aTravelItem != null)
        {
            launchDetail(aTravelItem);
        }
        finish();
    }
    
    void search(Intent pIntent) 
    {
        // Query and header template must be set before updateHeader and the worker read them.
        mQuery = pIntent.getStringExtra(SearchManager.QUERY);
        mHeaderTemplate = getString(R.string.search_results, mQuery);
        
        // Content is set before initList and initProgress look up their views, and initList runs
        // before updateHeader because the header reads the adapter count.
        setContentView(R.layout.main);
        
        initList();
        initProgress();
        updateHeader(false);
        
        executeSearch();
    }
    
    void initFooter()
    {
        // Inflates the footer stub with the footer_text layout, labels it with the search title
        // and lets FooterHelper adapt its home control.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(R.string.search_label);
        FooterHelper.adaptHome(this, aView);
    }
    
    void initList() 
    {
        mSearchResultsAdapter = new MenuScreenSearchAdapter(this);
        ListView aListView = getListView();
        aListView.setAdapter(mSearchResultsAdapter);
        // The activity itself is the click listener, so taps arrive in onItemClick.
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(true);
    }
    
    void initProgress() 
    {
        mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mSearchProgressText = (TextView) findViewById(R.id.progresstext);
        mSearchProgressText.setText(R.string.p_data_search);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Register screen in Google Analytics
        if (this.getTitle() != null) 
        {
            EasyTracker.getInstance().setContext(getApplicationContext());
            // Reports a screen view named after whatever the title currently holds (after a
            // search that is the StringBuilder updateHeader set, so it is converted, not cast).
            EasyTracker.getTracker().sendView(this.getTitle().toString());
        }
    }       
    
    protected void executeSearch() 
    {
    	Log.d("im searchactivity", "searchactivity executeSearch");
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        // The worker runs findMatches and then always queues the finishing UI update, whether the
        // scan completed, was interrupted or stopped on an exception.
        mSearchThread = new Thread(
                                   new Runnable() 
                                   {
                                       public void run() 
                                       {
                                           findMatches(getResources(), mQuery);
                                           final Thread aSearchThread = Thread.currentThread();
                                           runOnUiThread(new Runnable(){
                                               public void run() 
                                               {
                                                   // a newer search has replaced this one
                                                   if (aSearchThread != mSearchThread)
                                                   {
                                                       return;
                                                   }
                                                   //no matches found
                                                   if(mSearchResultsAdapter.getCount() == 0)
                                                   {
                                                       // With no matches, the bar is hidden and the
                                                       // progress text becomes a clickable prompt that
                                                       // reopens the search dialog.
                                                       mSearchProgressBar.setVisibility(View.GONE);
                                                       mSearchProgressText.setPadding(10, 10, 10, 10);
                                                       mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
                                                       mSearchProgressText.setText(R.string.search_notfound);
                                                       mSearchProgressText.setOnClickListener(
                                                               new View.OnClickListener() 
                                                               {
                                                                    public void onClick(View v) 
                                                                    {
                                                                    	Log.d("im searchactivity", "searchactivity onSearchRequested");
                                                                    	onSearchRequested();
                                                                    }
                                                               }
                                                       );
                                                   }
                                                   // Final header without the trailing "..." that marks
                                                   // a running search.
                                                   updateHeader(true);
                                                   setProgressBarIndeterminateVisibility(false);
                                                   setProgressBarVisibility(false);
                                               }
                                           });
                                       }
                                   }, "Searching");
        mSearchThread.start();
    }
    

	@Override	
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
        // The adapter's items are TravelItem objects, so this cast relies on what addItems stored.
        TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		launchDetail(aTravelItem);
	}    
    
    private void launchDetail(TravelItem pTravelItem)
    {
    	// DisplayController.handle builds the detail intent for the item; the result is then
    	// tagged with the search title for the next screen.
    	Intent aIntent = null;
    	try 
    	{
			aIntent = DisplayController.handle(this, pTravelItem);
		} 
    	catch (Exception e1) 
    	{
		    e1.printStackTrace();
		}
        // Without an intent there is no detail screen to open.
        if (aIntent == null)
        {
            return;
        }
        aIntent.putExtra("tlc.title", getString(R.string.search_label));
        try{
            startActivity(aIntent);
        }
        catch(Exception e)
        {
        	try
        	{
	            // Retry keeps only the simple class name, including its leading dot, under this
	            // app's package. Example: component "a.b.Detail" in package "x.y.app" becomes
	            // "x.y.app.Detail".
	            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
	            aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
	            startActivity(aIntent);
        	}
        	catch(Exception e2)
        	{
        		try
        		{
		            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		            String basePackageName = getPackageName();
		            // Last retry uses the parent package plus "ttg". With the same example,
		            // basePackageName becomes "x.y." and the class becomes "x.y.ttg.Detail".
		            basePackageName = basePackageName.substring(0, basePackageName.lastIndexOf('.')+1);
		            aIntent.setClassName(getPackageName(), basePackageName + "ttg" + classNameforIntent);
		            startActivity(aIntent);          
        		}
        		catch(Exception e3)
        		{
        			Log.e(this.getClass().getName(),"failed",e3);
        		}
        	}
        }    	
    }
    
    private void findMatches(Resources pResources, String pQuery) 
    {
        // The query is lowercased once here; doesMatch lowercases each field, which makes the
        // comparison case-insensitive.
        String lowerQuery = pQuery.toLowerCase();
        final Thread aSearchThread = Thread.currentThread();
        try 
        {
            String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
            int aSearchResourceSize = aSearchableResource.length;
            mSearchProgressBar.setMax(aSearchResourceSize);
            for (int i= 0; i<aSearchableResource.length; i++) 
            {
                String aResourceName = aSearchableResource[i];
                final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
                Log.d("Search", "GTTG Search" + aResourceName);
                // Each searchable name is read from the file "<name>.tlc". A null result, or a
                // result without items, adds nothing for that resource.
                TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName+".tlc", aResourceName);
                if (aTravelContent != null && aTravelContent.getTravelItems() != null) 
                {
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
                    for (TravelItem aTravelItem : aTravelItems) 
                    {
                        boolean aMatch = false;
                        // An item matches if its headline, category or description contains the
                        // query; the |= chain evaluates all three fields.
                        aMatch |= doesMatch(aTravelItem.getHeadline(), lowerQuery);
                        aMatch |= doesMatch(aTravelItem.getCat(), lowerQuery);
                        aMatch |= doesMatch(aTravelItem.getDescription(), lowerQuery);
                        if (aMatch) 
                        {
                            aMatchingItems.add(aTravelItem);
                        }
                    }
                }
                // This check runs after a whole resource has been scanned. On interrupt, that
                // resource's matches are dropped and no further progress is set.
                if (aSearchThread.isInterrupted())
                {
                    return;
                }
                if (!aMatchingItems.isEmpty()) 
                {
                    // Matches go to the adapter one batch per resource, on the UI thread, and the
                    // title count rises with each batch.
                    runOnUiThread(new Runnable(){
                        public void run() 
                        {
                            // a newer search has replaced this one
                            if (aSearchThread != mSearchThread)
                            {
                                return;
                            }
                            mSearchResultsAdapter.addItems(aMatchingItems);
                            updateHeader(false);
                        }
                    });
                }
                // Window progress runs from 0 to 10000, and the division happens before the
                // multiplication. With 4 resources the step is 2500, so i = 0..3 gives 0, 2500,
                // 5000 and 7500.
                setProgress(Window.PROGRESS_END / aSearchResourceSize * i);
                mSearchProgressBar.setProgress(i);
            }
            
        } 
        catch (Exception ex) 
        {
            // Any exception ends the scan for all remaining resources. The results gathered so far
            // stay in the list and the finishing UI update still runs.
            Log.e(this.getClass().getName(), "failed to search in resources", ex);
        }
    }
    
    
    private boolean doesMatch(String pSource, String pQuery) 
    {
    	// A null field never matches. An empty query matches every non-null field, because
    	// indexOf("") returns 0.
    	return pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1;
    }
    
    private void cancelSearch()
    {
        // Only a live thread is interrupted; if no search was started, nothing happens.
        if (mSearchThread != null && mSearchThread.isAlive())
        {   
        	Log.e("thread working","destroy activity");
            mSearchThread.interrupt();        
        }
    }
    
    protected void updateHeader(boolean pFinished) 
    {
        // Builds " <template> <count>" with a leading space. For example, three results while
        // still searching give " <template> 3...".
        final StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
        aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
        if (!pFinished) 
        {
            aBuilder.append("...");
        }
        setTitle(aBuilder);
    }
        
}

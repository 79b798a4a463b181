/*
 * Shows the saved watchlist and lets the user open, remove or bulk-delete entries. onCreate calls
 * init, which loads the adapter from WatchlistRepository on a worker thread and then binds the
 * list on the UI thread. initList adds a header whose button opens a multi-choice delete dialog,
 * and it registers a context menu for single removal. Every removal writes to the repository and
 * then rebuilds the screen, either through init() or by restarting the activity. Item taps and the
 * home button launch activities, retrying with rewritten class names when a start fails.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchlistActivity extends SherlockListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Written by initAdapter on the loading thread and read by initList on the UI thread, which is
	 * posted only after initAdapter returns.
	 */
	private ListAdapter mListAdapter;
	private boolean mFastScrollEnabled;
	/**
	 * Set once initList finds the adapter empty; nothing in this class resets it.
	 */
	private boolean mEmpty = false;

	private static final int MENU_CLEAR = Menu.FIRST;
	private static final int MENU_REMOVE = Menu.FIRST+1;

	private WatchlistRepository mWatchlistHandler;

	Activity mActivity;
	/**
	 * Snapshot taken by showDelFavs. removeItem(int) indexes into it, so its order must match the
	 * dialog entries.
	 */
	List<TravelItem> mWatchlistItems;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mFastScrollEnabled = true;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_watchlist);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mActivity = this;
		init();
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		// Shared menu actions take precedence. Only unhandled items reach the home-button logic,
		// and in that branch the result always comes from the superclass.
		if(MenuActionsHelper.onSelect(this, item)){
			handled = true;
		}else {
			if (item.getItemId() == android.R.id.home){			
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			
			// Keeps the simple class name with its leading dot, e.g. "x.y.Start" gives ".Start".
			// It then re-targets that name at this app's package, so the start activity resolves
			// as "<package>.Start".
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
			
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				// If the rewritten intent fails, the unmodified start activity is tried. If that
				// fails too, the rename is applied again, and any exception from that last start
				// propagates.
				try{
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);	
				}catch(Exception ex){		
				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				Log.e("Package","classNameFor Intent: "+ classNameforIntent);

				aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(aIntent);	
				}
			}
			
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_REMOVE, 0, R.string.watchlist_del);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Only MENU_REMOVE is acted on, and every item is still passed to the superclass.
		switch (item.getItemId()) {
		case MENU_REMOVE:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row's item is removed from the repository, and init() rebuilds the whole screen,
			// including the content view and adapter. The position counts the list's header row.
			removeItem((TravelItem) getListView().getItemAtPosition(info.position));
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets the content view and shows the title-bar spinner, then loads the adapter on a thread
	 * named "Loading". List binding and hiding the spinner are posted back to the UI thread
	 * because views may only be touched there.
	 */
	void init() {
		setContentView(R.layout.main);
		this.setProgressBarIndeterminateVisibility(true);
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapter();

				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						WatchlistActivity.this
								.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading");
		thread.start();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_watchlist);

		FooterHelper.adaptHome(this, aView);
	}

	void initAdapter() {
		try {
			mWatchlistHandler = new WatchlistRepository(this);
			List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
			// A null watchlist becomes an immutable empty list, so the adapter and the empty-state
			// check in initList still work.
			if (aTravelItems == null) {
				aTravelItems = Collections.emptyList();
			}
			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3,
					aTravelItems);
		} catch (Exception ex) {
			Log.e(WatchlistActivity.class.getName(),
					"failed to init watchlist adapter", ex);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view named after the activity title. The tracker is given the application
		// context first.
		if (getTitle() != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView((String) getTitle());
		}
	}

	void initList() {
		ListView aListView = getListView();
	       LayoutInflater myLayout = (LayoutInflater)getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	        // The header holds the button that opens the bulk-delete dialog, and it is added
	        // before setAdapter. It is not selectable, since it stands for no item.
	        View headerView = myLayout.inflate(R.layout.favouriten_header, null, false);
	        
	        headerView.findViewById(R.id.del_favs).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDelFavs();
				}	        	
	        });
			aListView.addHeaderView(headerView, null, false);
		
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);

		// A long press on a row opens the context menu that onContextItemSelected handles.
		registerForContextMenu(aListView);

		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.watchlist_none);
			mEmpty = true;
		}
	}
	
	/**
	 * Re-reads the watchlist so the dialog entries and mWatchlistItems share one order, then shows
	 * one checkbox per headline with none preselected.
	 */
	private void showDelFavs(){
		mWatchlistItems = mWatchlistHandler.getWatchlist();
		String[] items = new String[mWatchlistItems.size()]; 
		final ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		int count = mWatchlistItems.size();
	
		for(int i=0;i<count;++i){
			items[i] = mWatchlistItems.get(i).getHeadline();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
		@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
		        // Indices are kept as boxed Integers. remove(Integer.valueOf(which)) deletes by
		        // value, since remove(int) would delete by position.
		        if (isChecked) {
		            selectedItems.add(which);

		         } else if (selectedItems.contains(which)) {
		             selectedItems.remove(Integer.valueOf(which));
		         }					
			}
		});
        builder.setPositiveButton(getResources().getString(R.string.watchlist_del), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Each selected index is removed from the repository through mWatchlistItems,
				// which itself is not altered, so later indices stay valid. The activity then
				// starts a fresh copy of itself and finishes, so the updated list is shown.
				for (int i : selectedItems){
					removeItem(i);
				}		
				Intent intent = new Intent(mActivity, WatchlistActivity.class);
		        startActivity(intent);
		        mActivity.finish();
					}
		        	})
           		.setNegativeButton(getResources().getString(R.string.watchlist_cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	          		}
	      		
	      		});
           	
        builder.setTitle(getResources().getString(R.string.watchlist_clear));
        builder.create().show();

	}
	private void removeItem(int i){
    	Log.d("mf_Watchlist", "remove item : "+mWatchlistItems.get(i).getHeadline());
		mWatchlistHandler.removeWatchItem(mWatchlistItems.get(i));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		TravelItem aTravelItem = (TravelItem) adapterView
				.getItemAtPosition(position);
		showTavelDetail(aTravelItem);
	}

	/**
	 * DisplayController.handle builds the detail intent. Starting it is tried up to three times
	 * with different class names, and a failure of the last try is only logged.
	 */
	private void showTavelDetail(TravelItem pTravelItem) {
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(this,	pTravelItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			try{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			// Second try: the same simple class name, placed under this app's package.
			aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);

			startActivity(aIntent);
			} catch (Exception ex) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					// Third try: the last package segment is
					// replaced by "ttg". For package "a.b.c" and class ".Detail" the target
					// becomes "a.b.ttg.Detail".
					aIntent.setClassName(getPackageName(),getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3);
				}
			}
		}
	}

	private void clearWatchlist() {
		mWatchlistHandler.clearWatchlist();
		init();
	}

	private void removeItem(TravelItem pTravelItem) {
		mWatchlistHandler.removeWatchItem(pTravelItem);
		init();
	}
}

/*
 * Builds and runs a list screen for travel items, with a "detailview" pane beside it. onCreate
 * reads the title, a DisplayContext and some flags from the host activity's intent extras. init
 * then builds an adapter for the screen type on a worker thread and, back on the UI thread, fills
 * the list and puts a first fragment into the pane. Clicks turn items into Intents through the
 * cached lookupContext. The result is either a detail or map fragment in the pane or a started
 * activity. Location updates are switched on in onResume and off in onPause through the adapter,
 * which exists only after the worker has run initAdapter.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelperFragment;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for header clicks, list item clicks, search queries and image
 * callbacks, so all of that input is handled here.
 */
public class TravelMenuList_Fragment extends ListFragment implements
View.OnClickListener, SearchView.OnQueryTextListener, ImageReceivedCallback,
		AdapterView.OnItemClickListener {


	/**
	 * Read in onCreate from the serialized "tlc.displaycontext" extra; it supplies the items, the
	 * screen type, the intro item and the source item used by the map fragments.
	 */
	public DisplayContext mDisplayContext;
	/**
	 * When null, init shows no header and puts no first fragment into the detail pane.
	 */
	protected TravelItem mIntroItem;
	protected String mTitle;

	/**
	 * Copied from the display context; it decides whether initLocation runs and whether onResume
	 * and onPause touch location updates.
	 */
	private boolean mLocationEnabled;
	/**
	 * Read from the extras with a default of false; initList turns it on for lists with more than
	 * 100 rows.
	 */
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;

	/**
	 * Assigned by initAdapter on the worker thread; it stays null for a screen type that matches
	 * no case, or when building the adapter throws.
	 */
	protected AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Set only for menu_screen_2, menu_screen_4 and menu_screen_5; when it is non-null, initList
	 * shows this wrapper instead of mListAdapter.
	 */
	protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;

	/**
	 * Maps each item to its resolved Intent; lookupContext reads and fills it from both the worker
	 * and the UI thread.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/**
	 * Static, so all instances share it. It is loaded once from the tabbar_menu raw resource and
	 * stays null if reading fails or the content is empty, so the next call tries again.
	 */
	public static List<TravelItem> mFooterItems;
	/**
	 * Set to true by initAdapter for menu_screen_2 and menu_screen_3.
	 */
	boolean mMapItem = false;
	/**
	 * True once the pane holds a map fragment placed by init; onItemClick then tries to reuse that
	 * map, and showDetail sets it back to false.
	 */
	boolean isMapView = false;

	/**
	 * Set only when init shows the first item's detail and highlights its row; onItemClick uses it
	 * to reset that highlight.
	 */
	TravelItem firstListItem;

	public static TravelMenuList_Fragment newInstance() {	
		return new TravelMenuList_Fragment();
	}	
	public TravelMenuList_Fragment() {
	}

	/**
	 * Precondition: the host activity's intent must carry extras with a DisplayContext under
	 * "tlc.displaycontext". Intent.getExtras returns null when there are none, and the reads below
	 * would then throw.
	 */
	@Override
	public void onCreate(Bundle icicle) {		
		super.onCreate(icicle);

		// The hide_title string resource switches the title bar off; the window feature request
		// only takes effect before the activity's content is set.
		if (getString(R.string.hide_title).equals("yes")) {	
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Bundle aBundle = getActivity().getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle
				.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);
		getActivity().setTitle(mTitle);
	}

	/**
	 * ListFragment.getListView needs a ListView with the id android.R.id.list inside the layout
	 * returned here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// top-level layout
		return inflater.inflate(R.layout.main, container, false);
	}
	/**
	 * init needs the activity to exist, so it starts here. Single choice mode keeps one clicked
	 * row checked until clearListSelections or onClick clears it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * mListAdapter can still be null here if the worker has not finished, in which case updates
	 * are simply never disabled for this pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationEnabled && mListAdapter != null) {
			// remove the location updates outside of onPause itself
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	/**
	 * A null query does nothing. Otherwise SearchActivity is started with ACTION_SEARCH, the query
	 * string under SearchManager.QUERY and a true flag keyed by the action name.
	 */
	static void startSearch(CharSequence pQuery,Activity pActivity) {
		if (pQuery != null) {
			Intent aIntent = new Intent(pActivity, SearchActivity.class);
			aIntent.setAction(Intent.ACTION_SEARCH);
			aIntent.putExtra(Intent.ACTION_SEARCH, true);
			aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
			pActivity.startActivity(aIntent);
		}

	}

	/**
	 * Returns the first footer item whose screentype string names pScreenType, or null. For footer
	 * items typed [menu_screen_1, menu_screen_3], asking for menu_screen_3 returns the second one.
	 * ScreenType.valueOf throws IllegalArgumentException for an unknown string, and that happens
	 * outside the try, so it reaches the caller.
	 */
	public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(),"failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}

		TravelItem aTravelItem;
		// If the footer content could not be read, there is no footer item to give.
		if (mFooterItems == null) {
			return null;
		}
		for (Iterator<TravelItem> iterator = mFooterItems.iterator(); iterator.hasNext();) {
			aTravelItem = iterator.next();
			ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			if (pScreenType == aScreenType) {
				return aTravelItem;
			}
		}

		return null;
	}
	/**
	 * Restores the plain title, which updateTitle may have lengthened, and re-enables updates
	 * after the current callback returns; both happen only for location-enabled screens with an
	 * adapter.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if (mLocationEnabled && mListAdapter != null) {
			getActivity().setTitle(mTitle);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});

		}
	}

	/**
	 * With a location of accuracy 25, the title becomes mTitle, " / ", the location_accuracy
	 * string, a space and LocationHelper.formatMeters(25). A null location, or one without
	 * accuracy, leaves the title as it is.
	 */
	public void updateTitle(Location pLocation) {
		Log.i(getClass().getName(),"location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
		if (pLocation != null && pLocation.hasAccuracy()) {
			getActivity().setTitle(
					new StringBuilder().append(mTitle)
					.append(" / ")
					.append(getString(R.string.location_accuracy))
					.append(" ")
					.append(LocationHelper.formatMeters(pLocation
							.getAccuracy())).toString());
		}
	}

	/**
	 * Turns the activity's progress spinner on, then hands the slow work to a worker: initAdapter
	 * resolves Intents and builds the adapter, and initLocation runs if location is enabled. After
	 * that the list and the first pane fragment are set up on the UI thread, where the spinner is
	 * turned off again.
	 */
	void init() {

		// show progress during load and calculation
		getActivity().setProgressBarIndeterminateVisibility(true);
		// getActivity() is null once the fragment is detached, so the worker posts its result
		// through the activity of this call.
		final Activity aActivity = getActivity();

		// The thread is named "Loading and calculate" so it can be told apart from others.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				initAdapter();

				// a fragment detached while loading has nothing left to show
				if (mLocationEnabled && getActivity() != null) {
					initLocation();
				}

				// Views and fragment transactions must be touched on the main thread, so the rest
				// of the work is posted there.
				aActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the fragment was detached while loading, getActivity() is null and
						// nothing further can be shown.
						if (getActivity() == null) {
							return;
						}
						initList();

					

						// Choosing the first pane content. An intro item with no description shows
						// the first item's target. One with a description and an image shows a
						// description fragment. One with a description but no image shows a
						// placeholder.
						if (mIntroItem != null){
							if (mIntroItem.getDescription() == null) {
								// Start item only
								TravelItem item = mDisplayContext.getAllItems().get(0);
								Intent intent = lookupContext(item);

								// Check if valid intent
								if (intent != null) {

									// on application start load first detail
									// get start intent from travelitem when list isn't empty
									if (intent.getComponent() != null) {// when a item has no detail screen the class that must
										// started is null
										if (intent.getComponent().getClassName() != null) {
											// The target is matched by its class name string, so
											// renaming the activity class breaks this match.
											if (intent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelDetailActivity")) {

												// Map
												if (item.hasLocation()) {
													if (!TabletHelper.isOffline(getActivity())) {
														// online
														TravelMenuOnlineMap_Fragment map =TravelMenuOnlineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, null);
														getActivity()
														.getSupportFragmentManager()
														.beginTransaction()
														.replace(R.id.detailview, map)
														.commit();
														isMapView = true;
													} else {
														// offline
														TravelMenuOfflineMap_Fragment mapFragment = TravelMenuOfflineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(),null,null);
														getActivity().getSupportFragmentManager()
														.beginTransaction()
														.replace(R.id.detailview,mapFragment)
														.commit();
														isMapView = true;
													}

												} else {																							
													Log.d("TravelMenuFragmentList","Startitem : " + intent.getComponent().getClassName());						
													// The first row is highlighted and remembered in
													// firstListItem, so onItemClick can later reset that
													// row's background.
													TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(intent, mDisplayContext, false);
													getActivity()
													.getSupportFragmentManager()
													.beginTransaction()
													.replace(R.id.detailview, detailFrag)
													.commit();

													// highlight the first item from travel item list
													mListAdapter.highlightFirstItem(true);
													firstListItem = item;
													

												}
											} else if (intent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelMenuActivity")) {
												// When the current screen is  parent Tab start only dummy
												Log.d("TravelMenuFragmentList","Startitem : " + intent.getComponent().getClassName());
												TravelMenuDetailDummy dummy = TravelMenuDetailDummy.newInstance();	
												getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.detailview,dummy)
												.commit();

											}else{
												// any other screen: start only dummy
												TravelMenuDetailDummy dummy = new TravelMenuDetailDummy();	
												getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.replace(R.id.detailview, dummy)
												.commit();

											}

										} else {
											TravelMenuDetailDummy dummy = new TravelMenuDetailDummy();	
											getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.detailview, dummy)
											.commit();
										}

									} else{
										// When the current screen is  parent screen
										TravelMenuDetailDummy dummy = new TravelMenuDetailDummy();	
										getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.detailview, dummy)
										.commit();
									}
								}

							} else if (mIntroItem.getDescription() != null
									&& mIntroItem.getImage() != null) {
								// The image is looked for first as filesDir/<content
								// code>/<image>.jpg. For code "abc" and image "intro" that is
								// files/abc/intro.jpg. decodeFile returns null for a missing or
								// unreadable file, so setDensity then throws and the catch falls
								// back to a drawable resource with the same name. The image stays
								// null if neither exists.
								int aIdentifier = getActivity()
										.getResources()
										.getIdentifier(mIntroItem.getImage(),"drawable", getActivity().getPackageName());
								Drawable image = null;
								try {
									// search first content directory
									String currentContentCode = TTG_App.loadProp(getActivity().getApplicationContext(), TTG_App.PROP_CONTENTCODE);									
									String aFileNameNew = currentContentCode +"/"+mIntroItem.getImage() + ".jpg";

									File file = new File(getActivity().getApplicationContext().getFilesDir(), aFileNameNew);									
									String pathToFile = file.getAbsolutePath();
									Bitmap bMap = BitmapFactory.decodeFile(pathToFile);							
									// A bitmap marked with the default density (160) is scaled by
									// the BitmapDrawable to the screen's density, the same way an
									// mdpi resource is.
									bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
									image = new BitmapDrawable(getResources(), bMap);	

									
								} catch (Exception e) {
									// search 2nd in resource directory
									if (aIdentifier != 0) {
										image = getResources().getDrawable(aIdentifier);
									}
								}
								// Fragment for a description area
								Intent intent = lookupContext(mIntroItem);								
								// Here the headline is null and the item list is passed along,
								// while onClick passes the headline and no item list.
								TravelMenuFragmentDescription frag = TravelMenuFragmentDescription.newInstance(mDisplayContext, null, mIntroItem.getDescription(), image, intent,mDisplayContext.getMoreItems());							
								getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.detailview, frag)
								.commit();

							} else {
								// intro item has a description but no image
								TravelMenuDetailDummy dummy = new TravelMenuDetailDummy();	
								getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.detailview,dummy)
								.commit();

							}


						
						}

						
						// Runs on every branch, including when there is no intro item, so the
						// spinner turned on at the start of init is always hidden after a
						// non-detached load.
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		},"Loading and calculate");

		thread.start();
	}

	/**
	 * It can only succeed once per activity view: ViewStub.inflate removes the stub, so a second
	 * findViewById for footer_stub returns null.
	 */
	protected void initFooter() {

		ViewStub aViewStub = (ViewStub) getActivity().findViewById(
				R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptMap(getActivity(), aView, mDisplayContext);

	}

	/**
	 * Resolves an Intent for every item first, so later clicks mostly hit the cache, then picks an
	 * adapter by screen type. Screen types 2, 4 and 5 also get an ad wrapper around the same
	 * items. Any exception is logged and swallowed, which may leave mListAdapter null or partly
	 * set.
	 */
	public void initAdapter() {
		try {
			List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();

			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}

			switch (mDisplayContext.getScreenType()) {
			case menu_screen_1:
				mListAdapter = new MenuScreen1Adapter(getActivity(),R.layout.menu_screen_1, aTravelItems);
				break;
			case menu_screen_2:
				mListAdapter = new MenuScreen2Adapter(getActivity(),R.layout.menu_screen_2, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				// For the wrapped screen types, the activity callback goes to the wrapper;
				// menu_screen_3, the simple route and the route_me screen set it on the inner
				// adapter.
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),R.layout.menu_screen_2, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());
				mMapItem = true;
				
				break;
			case menu_screen_3:
				mListAdapter = new MenuScreen3Adapter(getActivity(),R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(getActivity());
				mMapItem = true;

				break;
			case menu_screen_4:
				mListAdapter = new MenuScreen4Adapter(getActivity(),R.layout.menu_screen_4, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),R.layout.menu_screen_4, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());

				break;
			case menu_screen_5:
				mListAdapter = new MenuScreen5Adapter(getActivity(),R.layout.menu_screen_5, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(),R.layout.menu_screen_4, aTravelItems, mListAdapter);
				mListAdapterAd.setCallback(getActivity());

				break;
			case menu_screen_2_simple_route:
				mListAdapter = new MenuScreenSimpleRouteAdapter(getActivity(),R.layout.menu_screen_4, aTravelItems, this, mDisplayContext
						.getmSourceTravelItem().getIcon());
				mListAdapter.setCallback(getActivity());
				break;

			case menu_screen_tour_list_route_me:
				mListAdapter = new MenuScreen3Adapter(getActivity(),R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(getActivity());
				break;

			}

		} catch (Exception ex) {
			Log.e(TravelMenuActivity.class.getName(),	"failed to init tlc list adapter", ex);
		}
	}

	/**
	 * Runs on the worker thread and needs mListAdapter to be set, so it must follow initAdapter.
	 */
	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		mListAdapter.init(aLocationManager);
	}

	/**
	 * Wires the header's main text and expand views to onClick and shows the ad wrapper if there
	 * is one, else the plain adapter. Row counts always come from mListAdapter: 101 rows force
	 * fast scroll on, while 100 keep the value from the extras.
	 */
	void initList() {
		if (mIntroItem != null) {
			HeaderHelperFragment aHeaderHelper = new HeaderHelperFragment(this);
			aHeaderHelper.setupHeader(mIntroItem);
			View aView = getActivity().findViewById(R.id.contentmaintext);
			View aView2 = getActivity().findViewById(R.id.contentmainexpand);
			if (aView != null) {
				aView.setOnClickListener(this);
			}
			if (aView2 != null) {
				aView2.setOnClickListener(this);
			}
		}

		ListView aListView = getListView();
		
		if (mListAdapterAd != null){
			setListAdapter(mListAdapterAd);
		} else {
			
		setListAdapter(mListAdapter);
		
		}
		
		aListView.setOnItemClickListener(this);

		if (mListAdapter.getCount() > 100) {
			mFastScrollEnabled = true;
		}

		aListView.setFastScrollEnabled(mFastScrollEnabled);

		// case no contence is found, show message
		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgessBar = (ProgressBar) getActivity().findViewById(android.R.id.progress);
			aProgessBar.setVisibility(View.GONE);

			TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		}
	}

	/**
	 * Synchronized because initAdapter calls it from the worker while clicks call it on the UI
	 * thread. A failed resolution is logged and returns null; a null result is never found in the
	 * map, so the next call tries to resolve it again.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {

		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				
				
				Log.d("package name", getActivity().getPackageName());
				aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);

			
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(),"failed to show load travelitem context", e);
			}
		}
		return aIntent;
	}

	/**
	 * Always puts a plain detail fragment into the pane, and clears isMapView so the next click
	 * does not try to reuse a map.
	 */
	public void showDetail(TravelItem travelItem)
	{
		Intent intent = lookupContext(travelItem);	
		TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(intent, mDisplayContext,	false);
		getActivity()
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.detailview, detailFrag)
		.commit();
		isMapView = false;
	}
	
	/**
	 * Unchecks the single-choice row and drops the list's focus, so no row looks selected.
	 */
	public void clearListSelections(){
		getListView().clearChoices();
		getListView().clearFocus();
	}
	
	/**
	 * Resolves the clicked item's Intent, sets its "tlc.title" extra, then either shows it in the
	 * pane (detail-activity targets) or starts it as an activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		TravelItem aTravelItem = (TravelItem) parent.getItemAtPosition(position);
		
		// Clear Listview background if the item is not the first line
		if (firstListItem != null){
			// Once a first row was highlighted, a click resets the background of visible child 2
			// when ads are shown, or child 1 otherwise, and refreshes the adapter.
			if (!firstListItem.getHeadline().equals(aTravelItem)){
				if (AdHelper.isShowAds(getActivity())){
					// setBackground exists only from API 16; older devices use
					// setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
						getListView().getChildAt(2).setBackground(getResources().getDrawable(R.drawable.list_bg));
					}else{
						getListView().getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
					}
				}else{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
						getListView().getChildAt(1).setBackground(getResources().getDrawable(R.drawable.list_bg));
					}else{
						getListView().getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
					}
				}
				mListAdapter.notifyDataSetChanged();
			}
		}
		
		
		try {
			Intent aIntent = lookupContext(aTravelItem);
		
			
			
			// A search entry opens the activity's search UI instead of any screen.
			if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
				getActivity().onSearchRequested();
				return;
			}

			// An Intent that already carries a travel item keeps the list's title; any other gets
			// the item's headline.
			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title",mTitle);
			} else {
				aIntent.putExtra("tlc.title",aTravelItem.getHeadline());
			}

			if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {

				//Map
				if ( isMapView && aTravelItem.hasLocation())  {

					if (!TabletHelper.isOffline(getActivity())){					
						//online
						try{
						TravelMenuOnlineMap_Fragment map = (TravelMenuOnlineMap_Fragment)  getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);							
						map.showPoint(aTravelItem);
						return;
						}catch (Exception e) {
							TravelMenuOnlineMap_Fragment map = TravelMenuOnlineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, aTravelItem);							
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, map).commit();
							return;
						}
					}else{					
						// offline
						try{
							TravelMenuOfflineMap_Fragment mapFragment = (TravelMenuOfflineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
							mapFragment.showPoint(aTravelItem);
							return;
							}catch (Exception e) {
								TravelMenuOfflineMap_Fragment map = TravelMenuOfflineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, aTravelItem);							
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, map).commit();
								return;
							}
					}


				}
				else{
					// NO   MAP  
					TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext,false);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();
					return;			
				}
			}
		
				
			// show page
			try{
				// If starting fails, two more class names are tried, each keeping the simple name
				// with its leading dot. For class "a.b.Foo" and package "p.q.app", the first retry
				// uses "p.q.app.Foo".
				startActivity(aIntent);
			}
			catch ( Exception e) {	
				
			// retry with the class in the current package
				try{
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getActivity().getPackageName(),getActivity().getPackageName()+classNameforIntent);
				startActivity(aIntent);
				}catch ( Exception e2) {
					
					// retry with the class in the sibling "ttg" package
					try{
						// The second retry swaps the package's last segment for "ttg": "p.q.app"
						// becomes "p.q.ttg", so the class is "p.q.ttg.Foo", still under this app's
						// package.
						String aPackage = getActivity().getPackageName();
					int aLastDot = aPackage.lastIndexOf('.');
					aPackage = aPackage.substring(0,aLastDot+1);
					aPackage = aPackage + "ttg";	
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getActivity().getPackageName(),aPackage+classNameforIntent);
					startActivity(aIntent);
					}catch ( Exception e3) {
						Log.e(this.getClass().getName(),"failed",e3);				
					}					
				}
			}
			
			
			return;
		}
		catch ( Exception e) {		
			return;
		
	}
	}

	/**
	 * Acts only when the intro item has both a description and an image. The image here comes only
	 * from drawable resources, never from the content files. The list selection is then cleared so
	 * no row looks chosen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = lookupContext(mIntroItem);		
		if (mIntroItem.getDescription() != null	&& mIntroItem.getImage() != null) {
			int aIdentifier = getActivity().getResources().getIdentifier(mIntroItem.getImage(),	"drawable", getActivity().getPackageName());
			Drawable image = null;
			if (aIdentifier != 0) {
				image = getResources().getDrawable(aIdentifier);
			}
			TravelMenuFragmentDescription frag = TravelMenuFragmentDescription.newInstance(mDisplayContext, mIntroItem.getHeadline(), mIntroItem.getDescription(), image, intent, null);							
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, frag).commit();
			
			// remove item highlighte bg
			getListView().clearChoices();
			getListView().clearFocus();
		}

	}

	/**
	 * Returning false leaves the default handling to the SearchView.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		startSearch(query,getActivity());
		return false;
	}
	/**
	 * Image callbacks may come from another thread, so the displayer runs on the UI thread.
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		getActivity().runOnUiThread(displayer);
	}
	/**
	 * Image loading errors are dropped here without being logged.
	 */
	@Override
	public void onConnectionError(Exception e) {
	}


}

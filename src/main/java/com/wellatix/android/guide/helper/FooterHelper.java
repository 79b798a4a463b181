/*
 * Wires the footer buttons of a screen's layout to navigation actions and starts each target
 * screen. The adapt and init methods find buttons by id in a given view, set their visibility from
 * the geo data on hand, and attach click listeners that capture the activity and the data; each
 * listener calls one of the show methods when tapped. The show methods build an Intent, attach
 * TravelItem extras and start the activity. When that start throws, they retry with the class name
 * rebuilt inside the app's own package. Footer items read from the tabbar menu resource are cached
 * in one static list that getFooterItem, initAllInTLC and showfromTravelItemContext share;
 * showfromTravelItemContext reads that list without loading it, so it needs an earlier load.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.NearMeMapActivity;
import com.wellatix.android.guide.NearMeMapActivityOffline;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.fragments.AroundRadiusOfflineMapFragment;
import com.wellatix.android.guide.fragments.AroundRadiusOnlineMapFragment;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchLocationAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Vector;

/**
 * All members are static, so the footer item cache is shared by every activity in the process.
 */
public class FooterHelper {

	/**
	 * holds every footer element from TLC (Menu file); created when first
	 * footer element is needed
	 */
	private static List<TravelItem> mFooterItems;

	/**
	 * Wires only the home button, and initHome accepts layouts that have no such button.
	 */
	public static void adaptHome(Activity pActivity, View pView) {

		initHome(pActivity, pView);
	}

	public static void adaptHomeFilter(Activity pActivity, View pView, OnClickListener clicklistener) 
	{
		initHome(pActivity, pView);
	}

	/**
	 * Wires the around, impression, map and info buttons but not home. These init methods call
	 * setOnClickListener on the lookup result with no null check, so pView must contain all four
	 * ids.
	 */
	public static void adaptAll(Activity pActivity, View pView) {

		initAround(pActivity, pView);
		initImpression(pActivity, pView);
		initPoiMap(pActivity, pView);
		initInfo(pActivity, pView);
	}

	/**
	 * With no item given, the map button stays visible and a tap opens the map for the footer item
	 * of type menu_screen_map.
	 */
	public static void adaptMap(Activity pActivity, View pView) {

		initHome(pActivity, pView);
		initPoiMap(pActivity, pView);
	}

	/**
	 * The map button shows only when the search adapter has geo items; a tap passes those items to
	 * the near-me map.
	 */
	public static void adaptMap(Activity pActivity, View pView, MenuScreenSearchLocationAdapter pSearchResultsAdapter) 
	{
		initHome(pActivity, pView);
		initSearchResultPoiMapList(pActivity, pView, pSearchResultsAdapter);
	}
	/**
	 * The map button shows only when the display context has geo items.
	 */
	public static void adaptMap(Activity pActivity, View pView, DisplayContext pDisplayContext) 
	{
		initHome(pActivity, pView);
		initPoiMapList(pActivity, pView, pDisplayContext);
	}

	/**
	 * The map button hides when pTravelItem has no location.
	 */
	public static void adaptMap(Activity pActivity, View pView , TravelItem pTravelItem)
	{

		initHome(pActivity, pView);
		initPoiMap(pActivity, pView , pTravelItem);
	}

	public static void adaptNearMeMap(Activity pActivity, View pView) {

		initHome(pActivity, pView);
	}

	/**
	 * The null check lets layouts without a home button reuse the footer adapters.
	 */
	private static void initHome(final Activity pActivity, View pView) {

		View aHome = pView.findViewById(R.id.button_home);
		if (aHome != null) {
			OnClickListener aHomeListener = new OnClickListener() {

				@Override
				public void onClick(View pV) {

					showHome(pActivity);
				}
			};

			aHome.setOnClickListener(aHomeListener);
		}
	}

	private static void initAround(final Activity pActivity, View pView) {

		View aAround = pView.findViewById(R.id.button_around);
		aAround.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {

				showAround(pActivity);
			}
		});
	}

	private static void initImpression(final Activity pActivity, View pView) {

		View aImpression = pView.findViewById(R.id.button_impression);
		aImpression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {

				showImpression(pActivity);
			}
		});
	}

	private static void initPoiMap(final Activity pActivity, View pView) {

		initPoiMap(pActivity, pView , null);
	}

	/**
	 * A null pTravelItem keeps the button visible, and showPoiMap then falls back to the footer
	 * item of type menu_screen_map. A non-null item without a location hides the button, but the
	 * listener is attached in both cases.
	 */
	private static void initPoiMap(final Activity pActivity, View pView, final TravelItem pTravelItem) 
	{
		View aPoiMap = pView.findViewById(R.id.button_maps); 
		if(pTravelItem != null && pTravelItem.hasLocation() == false)
		{
			aPoiMap.setVisibility(View.GONE);
		}
		else
		{
			aPoiMap.setVisibility(View.VISIBLE);
		}

		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override 
			public void onClick(View pV)
			{

				showPoiMap(pActivity , pTravelItem);
			}
		});
	}
	/**
	 * Null or empty geo items hide the button. The listener keeps the context itself, so
	 * showPoiMap reads its source item when tapped, not now.
	 */
	private static void initPoiMapList(final Activity pActivity, View pView, final DisplayContext pDisplayContext) 
	{
		View aPoiMap = pView.findViewById(R.id.button_maps); 
		List<TravelItem> aTravelItems = pDisplayContext.getGeoItems();

		if(aTravelItems != null && aTravelItems.size() > 0){
			aPoiMap.setVisibility(View.VISIBLE);
		}
		else{
			aPoiMap.setVisibility(View.GONE);

		}

		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override 
			public void onClick(View pV)
			{
				showPoiMap(pActivity , pDisplayContext);
			}
		});
	}
	/**
	 * The adapter itself is captured, so showPoiMap reads its geo items again when tapped and sees
	 * a list that changed after setup.
	 */
	private static void initSearchResultPoiMapList(final Activity pActivity, View pView, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) 
	{
		View aPoiMap = pView.findViewById(R.id.button_maps); 
		List<TravelItem> aTravelItems = pSearchResultsAdapter.getGeoTravelItems();
		if(aTravelItems != null && aTravelItems.size() > 0){
			aPoiMap.setVisibility(View.VISIBLE);
		}
		else{
			aPoiMap.setVisibility(View.GONE);

		}

		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override 
			public void onClick(View pV)
			{
				showPoiMap(pActivity , pSearchResultsAdapter);
			}
		});
	}

	/**
	 * The array and vector are captured by reference, so changes the caller makes to the filter
	 * state before the tap are what showNearMeMap sees.
	 */
	public static void initNearMeMap(final Activity pActivity, View pView , final TravelItem pTravelItem, final AbstractLocationAwareAdapter pListAdapter , final boolean all , final boolean[] filterSet , final Vector<Integer> selectMapping) 
	{
		View aPoiMap = pView.findViewById(R.id.button_maps); 
		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override 
			public void onClick(View pV)
			{
				showNearMeMap(pActivity , pTravelItem , pListAdapter , all , filterSet , selectMapping);
			}
		});
	}

	private static void initInfo(final Activity pActivity, View pView) {

		View aInfo = pView.findViewById(R.id.button_wellatix);
		aInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {

				showWellatixInfo(pActivity);
			}
		});

	}

	// show methods
	public static void showHome(Activity pActivity) {

		// MenuHelper picks the start activity class. FLAG_ACTIVITY_CLEAR_TOP finishes the
		// activities above an existing instance of it, so home returns to that instance rather
		// than stacking a new copy.
		Intent aIntent = new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			// retry with the same class name inside this app's own package
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			// lastIndexOf keeps the dot, so a component x.y.StartScreen gives .StartScreen and the
			// retry targets the app package followed by .StartScreen. A failure of this second
			// start propagates to the caller.
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}

	public static void showAround(Activity pActivity) {

		// This is null when the tabbar menu could not be read or has no menu_screen_nearme entry,
		// and the null is put into the extra as it is.
		TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			// Same retry as showHome, with the class rebuilt inside this app's package.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}

	public static void showImpression(Activity pActivity) {

		// No extras are passed to the impression overview.
		Intent aIntent = new Intent(pActivity.getApplicationContext(), ImpressionOverviewActivity.class);
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}

	public static void showWellatixInfo(Activity pActivity) {

		try {
			// The author resource is parsed again on each tap. Only its first item is shown, and
			// nothing opens when it has no items.
			TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.author, null);
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {

				TravelItem aTravelItem = aTravelContent.getTravelItems().get(0);
				Intent aIntent = new Intent(pActivity.getApplicationContext(), TravelDetailActivity.class);

				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", pActivity.getResources().getString(R.string.m_desc_wellatix));
				try {
					pActivity.startActivity(aIntent);
				}
				catch (Exception e) 
				{
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

					aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
					pActivity.startActivity(aIntent);
				}

			}
		} catch (Exception e) {
			// This outer catch also takes a failure of the nested retry start, so such an error is
			// only logged.
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.author, e);
		}

	}

	/**
	 * Loads and caches the footer items on first use, then returns the first item whose screentype
	 * names pScreenType, or null. ScreenType.valueOf throws IllegalArgumentException when an
	 * item's screentype is not the name of a ScreenType constant.
	 */
	private static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {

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
		// When two items share a screen type, the first one in file order wins.
		for (TravelItem aTravelItem : mFooterItems) {
			ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			if (pScreenType == aScreenType) {
				return aTravelItem;

			}

		}
		return null;
	}
	/**
	 * Loads the cache the same way as getFooterItem, then binds the first four footer items, in
	 * order, to button_1 through button_4, setting each icon and click target.
	 */
	public static void initAllInTLC(final Activity pActivity, View pView) 
	{

		if (mFooterItems == null) 
		{
			try 
			{

				TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu , null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) 
				{
					mFooterItems = aTravelContent.getTravelItems();
				}
			} 
			catch (Exception e) 
			{
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		// If the footer file could not be read, there are no footer buttons to set up.
		if (mFooterItems == null)
		{
			return;
		}
		// i counts from 1 to pick the button, and the listener passes i - 1, the item's position
		// in mFooterItems. Example: the third item sets button_3 and calls
		// showfromTravelItemContext with 2. Items after the fourth match no case and are skipped.
		int i = 1;
		for (TravelItem aTravelItem : mFooterItems)
		{
			switch(i)
			{

			case 1: 
			{


				ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_1);
				Log.d("icon" , " "+ aTravelItem.getImage());
				// getIdentifier looks up a drawable by the item's icon name in this app's package
				// and returns 0 when none exists.
				int aIdentifier= pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
				aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				OnClickListener aButtonListener = new OnClickListener() {

					@Override
					public void onClick(View pV) 
					{




						// The index is resolved against mFooterItems at tap time, so it relies on
						// the cache still holding the same list.
						showfromTravelItemContext(pActivity , 0);
					}
				};
				aButton.setOnClickListener(aButtonListener);
				break;
			}

			case 2: 
			{

				ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_2);
				int aIdentifier= pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
				aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				OnClickListener aButtonListener = new OnClickListener() {

					@Override
					public void onClick(View pV) 
					{

						showfromTravelItemContext(pActivity, 1);
					}
				};
				aButton.setOnClickListener(aButtonListener);
				break;
			}
			case 3: 
			{

				ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_3);
				int aIdentifier= pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
				aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				OnClickListener aButtonListener = new OnClickListener() {

					@Override
					public void onClick(View pV) 
					{
						showfromTravelItemContext(pActivity, 2);
					}
				};
				aButton.setOnClickListener(aButtonListener);
				break;
			}
			case 4: 
			{

				ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_4);
				int aIdentifier= pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
				aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				OnClickListener aButtonListener = new OnClickListener() {

					@Override
					public void onClick(View pV) 
					{
						showfromTravelItemContext(pActivity , 3);
					}
				};
				aButton.setOnClickListener(aButtonListener);
				break;
			}
			}

			i++;
		}
	}

	/**
	 * Opens the cached footer item at index i. Near-me items go straight to AroundRadiusActivity;
	 * any other type is turned into an Intent by DisplayController.handle. mFooterItems must
	 * already be loaded, as initAllInTLC does before any listener that calls this exists.
	 */
	public static void showfromTravelItemContext(Activity pActivity , int i)
	{
		// ScreenType.valueOf("menu_screen_nearme") is the same constant as
		// ScreenType.menu_screen_nearme.
		if(ScreenType.valueOf(FooterHelper.mFooterItems.get(i).getScreentype()) == ScreenType.valueOf("menu_screen_nearme"))
		{

			Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
			Log.d("test"," "+ FooterHelper.mFooterItems.get(i).getContents()[0]);
			aIntent.putExtra("tlc.travelitem",  FooterHelper.mFooterItems.get(i));
			try {
				pActivity.startActivity(aIntent);
			}
			catch (Exception e) 
			{
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

				aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
		}
		else
		{
			Intent aIntent;
			Exception e;
			try {
				// Up to three start attempts follow, each returning on success: the handled Intent
				// as it is, then its class inside this package, then inside a sibling ttg package.
				aIntent = DisplayController.handle(pActivity.getApplicationContext(), mFooterItems.get(i));

				try {

					pActivity.startActivity(aIntent);
					return;

				}
				catch (Exception e1) 
				{
					try 
					{
						String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

						aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
						pActivity.startActivity(aIntent);
						return;

					}
					catch (Exception e2) 
					{
						try 
						{
							// last resort: the same class in the sibling "ttg" package
							String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

							// Example: the package a.b.c is cut to a.b., then ttg and .Cls are
							// appended, giving a.b.ttg.Cls.
							aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName().substring(0, pActivity.getPackageName().lastIndexOf('.')+1) + "ttg" + classNameforIntent);
							pActivity.startActivity(aIntent);
							return;

						}
						catch (Exception e3) 
						{
							try {
								// When all three starts fail, the error is logged and the method
								// returns.
								Log.e(pActivity.getClass().getName(), "failed", e3);
								return;
							} catch (Exception e4) {
								e = e4;
							}
						}
					}
				}
			} catch (Exception e1) {
				e = e1;
			}
			// Reached only when DisplayController.handle throws or the logging above throws; e is
			// assigned on both of those paths.
			e.printStackTrace();

		}
	}
	
	/**
	 * Any item in the content named isOffmap turns offline maps on. A read failure, null content
	 * or no items gives false.
	 */
	private static boolean isOffmap(Activity pActivity)
	{
		TravelContent aTravelContent;
		try {
			aTravelContent = TravelContentRepository.readContent(pActivity, "isOffmap");

			if(aTravelContent != null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size() != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	

	public static void showPoiMap(Activity pActivity , TravelItem pTravelItem) {

		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
        
		// The map_type string picks the activity: offline always uses the offline map, online uses
		// it only when isOffmap returns true, and any other value keeps the online map.
		if(pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity)))
		{
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		}
		
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		// Only the start screen asks the map to show a filter.
		if(pActivity instanceof StartActivity)
		{
		aIntent.putExtra("show_filter", true);
		}
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}

	public static void showPoiMap(Activity pActivity , DisplayContext pDisplayContext) {

		// The context's source item wins; the footer map item is used only when that is null.
		TravelItem aTravelItem = pDisplayContext.getmSourceTravelItem();
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		if(pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity)))
		{
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		}
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	/**
	 * Opens the near-me map for search results. The footer item of type menu_screen_nearme is the
	 * base, and each geo item is passed as its own extra.
	 */
	public static void showPoiMap(Activity pActivity , MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
		Log.d("showPoiMap", "showPoiMap showPoiMap(Activity pActivity, MenuScreenSearchAdapter pSearchResultsAdapter)");
		TravelItem aTravelItem = null;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivity.class);
		if(pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity)))
		{
			aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivityOffline.class);
		}
		Log.d("showPoiMap", "showPoiMap "+aTravelItem.getContent());
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		// Anzahl matches the number of List extras written below. Example: three geo items give
		// Anzahl 3 and the extras List0, List1 and List2.
		aIntent.putExtra("Anzahl", pSearchResultsAdapter.getGeoTravelItems().size());
		aIntent.putExtra("all", false);
		int i =0;
		for(TravelItem aListItem:pSearchResultsAdapter.getGeoTravelItems())
		{
			Log.d("uebergabe","List"+i+":"+aListItem.getHeadline());
			aIntent.putExtra("List"+i, aListItem);
			i++;
		}
		try {
			pActivity.startActivity(aIntent);
		}
		catch (Exception e) 
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	/**
	 * Filters the item's contents by the caller's filter switches, then opens the near-me map with
	 * the filtered item and, unless all is set, every item of the list adapter.
	 */
	public static void showNearMeMap(Activity pActivity , TravelItem pTravelItem,AbstractLocationAwareAdapter pListAdapter, boolean all ,boolean[] filterSet , Vector<Integer> selectMapping ) {
		{
		    TravelItem aTravelItem = pTravelItem;
		    if (aTravelItem == null) {
		        aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		    }
		    Intent aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivity.class);
		    if(pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity)))
		    {
		        aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivityOffline.class);
		    }

		    // setContents below is called on the clone, not on aTravelItem.
		    TravelItem travelItemChangedContent = aTravelItem.clone();

		    // keep contents that are not filterable or whose filter is switched on
		    Vector<String> content = new Vector<String>();
		    // selectMapping holds content indexes, and the position of each one in it is its index
		    // in filterSet; contents it does not list are always kept. Example: with three
		    // contents, selectMapping [2, 0] and filterSet [true, false], content 0 maps to
		    // filterSet[1], which is false, so it is dropped. Content 1 is unlisted and kept, and
		    // content 2 maps to filterSet[0], which is true, so it is kept.
		    for(int i = 0 ; i< aTravelItem.getContents().length ; i++)
		    {
		        if(selectMapping.indexOf(Integer.valueOf(i))==-1 || filterSet[selectMapping.indexOf(Integer.valueOf(i))])
		        {
		            content.add(aTravelItem.getContents()[i]);
		        }
		    }

		    // toArray reuses the given one-element array when at most one content is kept, so an
		    // item with every content filtered out gets a single null entry.
		    travelItemChangedContent.setContents(content.toArray(new String[1]));

		    aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		    // Anzahl is the adapter's item count even when all is true and no List extras are
		    // added.
		    aIntent.putExtra("Anzahl", pListAdapter.getmTravelItems().size());
		    aIntent.putExtra("all", all);
		    int i =0;
		    if(!all){
		        for(TravelItem aListItem:pListAdapter.getmTravelItems())
		        {
		            Log.d("uebergabe","List"+i+":"+aListItem.getHeadline());
		            aIntent.putExtra("List"+i, aListItem);
		            i++;
		        }
		    }
		    try {

		        pActivity.startActivity(aIntent);

		    }
		    catch (Exception e)
		    {
		        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

		        aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
		        pActivity.startActivity(aIntent);
		    }
		}
	}
	

	/**
	 * Same filtering and extras as the overload above. On tablets the map goes into the detail
	 * pane as a fragment instead of a new activity, and clickedItem is handed to that fragment.
	 */
	public static void showNearMeMap(Activity pActivity , TravelItem pTravelItem,AbstractLocationAwareAdapter pListAdapter, boolean all ,boolean[] filterSet , Vector<Integer> selectMapping, TravelItem clickedItem) {
	    TravelItem aTravelItem = pTravelItem;
	    if (aTravelItem == null) {
	        aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
	    }
	    Intent aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivity.class);
        // Remembered so the tablet branch picks the fragment that matches the chosen activity.
        boolean isOffmap = false;

	    if(pActivity.getString(R.string.map_type).equals("offline") || (pActivity.getString(R.string.map_type).equals("online") && isOffmap(pActivity)))
	    {
	    	isOffmap = true;
	        aIntent = new Intent(pActivity.getApplicationContext(),NearMeMapActivityOffline.class);
	    }
	    TravelItem travelItemChangedContent = aTravelItem.clone();
	    
	    Vector<String> content = new Vector<String>();
	    for(int i = 0 ; i< aTravelItem.getContents().length ; i++)
	    {
	        if(selectMapping.indexOf(Integer.valueOf(i))==-1 || filterSet[selectMapping.indexOf(Integer.valueOf(i))])
	        {
	            content.add(aTravelItem.getContents()[i]);
	        }
	    }

	    travelItemChangedContent.setContents(content.toArray(new String[1]));

	    aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
	    aIntent.putExtra("Anzahl", pListAdapter.getmTravelItems().size());
	    aIntent.putExtra("all", all);
	    int i =0;
	    if(!all){
	        for(TravelItem aListItem:pListAdapter.getmTravelItems())
	        {
	            Log.d("uebergabe","List"+i+":"+aListItem.getHeadline());
	            aIntent.putExtra("List"+i, aListItem);
	            i++;
	        }
	    }
	    try {
	    	// on tablets the map is shown as a fragment in the detail pane
	    	if( TabletHelper.isTablet(pActivity.getApplicationContext()))
	    	{
	    		if(!isOffmap)
	    		{
	    			// The fragment receives the prepared Intent, so it gets the same extras the
	    			// activity would.
	    			AroundRadiusOnlineMapFragment frag = AroundRadiusOnlineMapFragment.newInstance(aIntent , clickedItem);
	    			// pActivity must be a FragmentActivity here. A ClassCastException, like any
	    			// failure in this try block, goes to the catch, which starts the activity
	    			// instead.
	    			FragmentActivity factivity = (FragmentActivity) pActivity;
	    			FragmentTransaction trans = factivity.getSupportFragmentManager().beginTransaction();
	    			

	    			// replace removes whatever fragment is in detailview; the online fragment is
	    			// tagged map so it can be found by that tag.
	    			trans.replace(R.id.detailview, frag , "map").commit();
	    		}
	    		else
	    		{
	    			AroundRadiusOfflineMapFragment frag = AroundRadiusOfflineMapFragment.newInstance(aIntent , clickedItem);
	    			// The same Intent is set again after newInstance has received it.
	    			frag.setIntent(aIntent);

	    			
	    			FragmentActivity factivity = (FragmentActivity) pActivity;
	    			FragmentTransaction trans = factivity.getSupportFragmentManager().beginTransaction();

	    			trans.replace(R.id.detailview, frag).commit();
	    		}
	    	}
	    	else
	    	{
	    		pActivity.startActivity(aIntent);
	    	}
	    }
	    catch (Exception e) 
	    {
	        // Also reached on tablets when the fragment path throws, so the map then opens as an
	        // activity with the rebuilt class name.
	        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

	        aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent);
	        pActivity.startActivity(aIntent);
	    }
	}
}

/*
 * Drives the app under Robolectric to check the ads shown while the app is unpaid, the premium
 * dialog and its purchase, and the screen views sent to the tracker.
 * ReplacementServer.ensureStarted runs before each test, and the store account is cleared after
 * each one. The static helpers do four jobs: open a grid tile through WatchlistTest.tap, read the
 * first list row straight from the adapter, collect interstitials from the window's decor view,
 * and replay leaving and returning to the grid. StartTest.startToTheStartScreen is the entry point
 * of most tests.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.menuadapter.AdAdapterForArrayAdapter;
import com.wellatix.billing.util.StoreAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ReplacementServer;

/** Ads while the app is unpaid, the premium dialog and its purchase, and the analytics views. */
@RunWith(AppTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	@After
	public void tearDown() {
		// Clearing the account keeps a product owned through StoreAccount.own in one test from
		// turning the ads off in later tests, which expect an unpaid app.
		StoreAccount.clear();
	}

	/** The Sights list of the grid, loaded. */
	static TravelMenuActivity sights(Activity pGrid) throws InterruptedException {
		// start1 is the grid tile whose list the ad tests inspect, and WatchlistTest.tap hands
		// back the TravelMenuActivity it opened.
		return WatchlistTest.tap(pGrid, pGrid.findViewById(R.id.start1));
	}

	/** The first row after the list's header, as the list would draw it. */
	static View firstRow(ListView pList) {
		// The view comes from the adapter rather than from the ListView's children, so no layout
		// pass is needed. Positions count the headers, so with one header the first real row is
		// position 1.
		return pList.getAdapter().getView(pList.getHeaderViewsCount(), null, pList);
	}

	/** The interstitials over the activity's window. */
	static List<SASInterstitialView> interstitials(Activity pActivity) {
		List<SASInterstitialView> aShown = new ArrayList<SASInterstitialView>();
		ViewGroup aDecor = (ViewGroup) pActivity.getWindow().getDecorView();
		// Only direct children of the decor view are counted, so an interstitial nested deeper
		// would not be found.
		for (int i = 0; i < aDecor.getChildCount(); i++) {
			if (aDecor.getChildAt(i) instanceof SASInterstitialView) aShown.add((SASInterstitialView) aDecor.getChildAt(i));
		}
		return aShown;
	}

	/** Leaves the grid, comes back and waits the 2 s before the interstitial. */
	static void comeBack(ActivityController<?> pGrid) {
		// This is the lifecycle of leaving the screen and coming back. idleFor then advances the
		// main looper by 2 s so that work posted with that delay runs before the asserts.
		pGrid.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static List<String> rows(Dialog pDialog) {
		ListView aList = (ListView) pDialog.findViewById(R.id.listView1);
		List<String> aRows = new ArrayList<String>();
		// The cast assumes every row of the dialog's list is a String, as in the premium dialog.
		for (int i = 0; i < aList.getAdapter().getCount(); i++) aRows.add((String) aList.getAdapter().getItem(i));
		return aRows;
	}

	@Test
	public void aListShowsABannerRowWhileTheAppIsUnpaid() throws Exception {
		ListView aList = sights(StartTest.startToTheStartScreen()).getListView();
		View aBanner = firstRow(aList);
		assertTrue(aBanner instanceof SASBannerView);
		// The banner made exactly one load request, recorded by getLoadedAds as the string shown.
		assertEquals(Arrays.asList("0/PAGE_ID_PLACEHOLDER/0/true/"), ((SASBannerView) aBanner).getLoadedAds());
		assertNull(aList.getItemAtPosition(aList.getHeaderViewsCount()));
		// The banner row has no item, so it is left out of the headlines. For example, 10 rows
		// with 1 header hold 8 headlines.
		assertEquals(aList.getCount() - aList.getHeaderViewsCount() - 1, WatchlistTest.headlines(aList).size());
	}

	@Test
	public void theGridShowsTheInterstitialWhenResumedAfterHalfAnHourOfUseAndTheTimeStartsAgain() {
		StartTest.startToTheStartScreen();
		// A second grid is built over the start screen so the test can drive its lifecycle through
		// the controller.
		ActivityController<com.ixrezo.android.travelguide.StartActivityGrid> aGrid = Robolectric.buildActivity(
				com.ixrezo.android.travelguide.StartActivityGrid.class).setup();
		// 31 minutes of use stored by earlier visits
		TTG_App.saveProp(aGrid.get(), TTG_App.PROP_TimeUsed, "31");
		// A stored 31 minutes passes the half-hour rule, and 30 does not, as
		// theInterstitialNeedsAdsOnAndMoreThanHalfAnHour shows.
		comeBack(aGrid);
		List<SASInterstitialView> aShown = interstitials(aGrid.get());
		assertEquals(1, aShown.size());
		assertEquals(Arrays.asList("65079/499236/18777/true/startup"), aShown.get(0).getLoadedAds());
		// Clicking the interstitial resets the stored time to "0", so the next return finds too
		// little use and shows none.
		aShown.get(0).performClick();
		assertEquals("0", TTG_App.loadProp(aGrid.get(), TTG_App.PROP_TimeUsed));
		comeBack(aGrid);
		assertEquals(0, interstitials(aGrid.get()).size());
	}

	@Test
	public void thePremiumDialogOffersTheGuideAndAPurchaseEndsUnpaid() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// While unpaid, the start screen opens the premium dialog by itself, so the latest dialog
		// is that one.
		Dialog aDialog = ShadowDialog.getLatestDialog();
		assertEquals("Demo City without ads", ((TextView) aDialog.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Demo City without ads for 1.99 EUR", "Keep the ads"), rows(aDialog));
		((ListView) aDialog.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// idle runs the work the click posted, so the dismissal happens before the asserts.
		// Choosing the purchase row still leaves the ads on.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(aDialog.isShowing());
		assertTrue(AdHelper.isShowAds(aGrid));

		// still unpaid, so the More menu's entry offers it again
		TravelMenuActivity aMore = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		// Because the app is still unpaid, this row shows a new premium dialog with the same two
		// rows.
		WatchlistTest.tapRow(aMore, "Ad-free version");
		assertTrue(ShadowDialog.getLatestDialog() != aDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("Demo City without ads for 1.99 EUR", "Keep the ads"), rows(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void aPaidAccountTurnsTheAdsOff() throws Exception {
		// Owning the product before the start screen opens means no premium dialog appears and the
		// ads stay off. With no banner, every row after the headers is a headline.
		StoreAccount.own("com.ixrezo.android.travelguide.all_guides");
		Activity aGrid = StartTest.startToTheStartScreen();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(AdHelper.isShowAds(aGrid));
		ListView aList = sights(aGrid).getListView();
		assertFalse(firstRow(aList) instanceof SASBannerView);
		assertEquals(aList.getCount() - aList.getHeaderViewsCount(), WatchlistTest.headlines(aList).size());
	}

	@Test
	public void aScreenSendsItsViewToTheTracker() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// start4 opens the Watchlist screen. Only the last sent view is checked, so views sent
		// earlier by the start screen don't matter.
		WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start4));
		List<String> aViews = EasyTracker.getTracker().getSentViews();
		assertEquals("Watchlist", aViews.get(aViews.size() - 1));
	}

	@Test
	public void theInterstitialNeedsAdsOnAndMoreThanHalfAnHour() {
		Context aApp = RuntimeEnvironment.getApplication();
		TTG_App.saveProp(aApp, TTG_App.PROP_USEADMOB, "true");
		AdHelper.setStartTime(Calendar.getInstance());
		// the first calls count the starts only; from the third on the time counts
		AdHelper.showInterstitial(aApp);
		AdHelper.showInterstitial(aApp);
		// At exactly 30 minutes the third call declines and leaves the stored time untouched, so
		// the rule needs more than 30.
		TTG_App.saveProp(aApp, TTG_App.PROP_TimeUsed, "30");
		assertFalse(AdHelper.showInterstitial(aApp));
		assertEquals("30", TTG_App.loadProp(aApp, TTG_App.PROP_TimeUsed));
		// 31 minutes would pass the time rule, so false here comes from PROP_USEADMOB being off.
		TTG_App.saveProp(aApp, TTG_App.PROP_USEADMOB, "false");
		TTG_App.saveProp(aApp, TTG_App.PROP_TimeUsed, "31");
		assertFalse(AdHelper.showInterstitial(aApp));
	}

	@Test
	public void theBannerRowShiftsTheRowsBehindIt() {
		Activity aActivity = Robolectric.buildActivity(Activity.class).create().get();
		List<Detail> aDetails = Arrays.asList(new Detail(), new Detail(), new Detail());
		ArrayAdapter<Detail> aRows = new ArrayAdapter<Detail>(aActivity, android.R.layout.simple_list_item_1, aDetails);
		TTG_App.saveProp(aActivity, TTG_App.PROP_USEADMOB, "true");
		// With ads on, one banner sits at position 1 of three rows. The count is 4; positions 0, 2
		// and 3 give details 0, 1 and 2; position 1 gives null and draws a SASBannerView.
		AdAdapterForArrayAdapter aWithAds = new AdAdapterForArrayAdapter(aActivity, 0, new ArrayList<Detail>(), aRows);
		assertEquals(4, aWithAds.getCount());
		assertSame(aDetails.get(0), aWithAds.getItem(0));
		assertNull(aWithAds.getItem(1));
		assertTrue(aWithAds.getView(1, null, new ListView(aActivity)) instanceof SASBannerView);
		// the banner is never handed to the rows as a recycled view
		assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, aWithAds.getItemViewType(1));
		// Rows behind the banner keep the wrapped ArrayAdapter's single view type 0, so they can
		// be recycled among themselves.
		assertEquals(0, aWithAds.getItemViewType(2));
		assertSame(aDetails.get(1), aWithAds.getItem(2));
		assertSame(aDetails.get(2), aWithAds.getItem(3));
	}

}

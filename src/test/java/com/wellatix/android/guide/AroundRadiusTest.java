/*
 * Drives the near-me list screen and the older around screen under Robolectric. A GPS fix is set
 * on the shadow location manager, the screen is opened from the start grid, and the helpers run
 * the main looper until the loading thread gives the list a new adapter. The filter helper ticks
 * or unticks categories and picks a radius in the menu dialog, then waits for the adapter to
 * change again, so every check reads the list after a reload. Assertions read the TravelItem rows
 * back out of the adapter, skipping null rows, and check distance order, category, radius, the row
 * limit and the intents for detail and map.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AroundRadiusTest {

	/**
	 * Latitude and longitude pairs, in the order at() reads them; from CITY the nearest point is
	 * Old Tower, from BY_THE_LAKE it is Lake Beach.
	 */
	static final double[] CITY = { 52.52586, 13.369585 };
	static final double[] BY_THE_LAKE = { 52.5394, 13.3702 };

	/**
	 * Only latitude and longitude are set on the fix; provider is GPS, so it matches the provider
	 * setPosition registers it under.
	 */
	static Location at(double[] pPosition) {
		Location aLocation = new Location(LocationManager.GPS_PROVIDER);
		aLocation.setLatitude(pPosition[0]);
		aLocation.setLongitude(pPosition[1]);
		return aLocation;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Registers the fix as the last known GPS location, so it must run before the screen opens;
	 * the test that never calls it gets the location error toast instead.
	 */
	static void setPosition(double[] pPosition) {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(pPosition));
	}

	/** Waits for the loading thread until the list shows an adapter other than pOld. */
	static ListAdapter waitForList(Activity pActivity, ListAdapter pOld) throws InterruptedException {
		ListView aList = (ListView) pActivity.findViewById(android.R.id.list);
		// At most 250 rounds of 20 ms, about 5 s; each round idles the main looper so work posted
		// from the loading thread runs. On timeout the adapter is returned as it is, possibly null
		// or still pOld, and the caller's assertions fail.
		for (int i = 0; i < 250 && (aList.getAdapter() == null || aList.getAdapter() == pOld); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return aList.getAdapter();
	}

	/** The points the list shows, without the ad row. */
	static List<TravelItem> shown(Activity pActivity) {
		// Rows whose item is null are dropped, so an index into the result is not a list position
		// when a null row comes first.
		ListAdapter aAdapter = ((ListView) pActivity.findViewById(android.R.id.list)).getAdapter();
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		for (int i = 0; i < aAdapter.getCount(); i++) {
			if (aAdapter.getItem(i) != null) aItems.add((TravelItem) aAdapter.getItem(i));
		}
		return aItems;
	}

	static List<String> headlines(List<TravelItem> pItems) {
		List<String> aHeadlines = new ArrayList<String>();
		for (TravelItem aItem : pItems) aHeadlines.add(aItem.getHeadline());
		return aHeadlines;
	}

	/**
	 * Checks distances are non-decreasing; equal distances pass, and an empty or single-item list
	 * passes trivially.
	 */
	static void assertNearestFirst(List<TravelItem> pItems) {
		for (int i = 1; i < pItems.size(); i++)
			assertTrue(pItems.get(i - 1).getDistanceInMetre() <= pItems.get(i).getDistanceInMetre());
	}

	/**
	 * start3 is the near-me tile; idling lets the click's posted work start the next activity
	 * before it is read from the shadow.
	 */
	static Activity openNearMe() throws InterruptedException {
		Activity aGrid = StartTest.startToTheStartScreen();
		aGrid.findViewById(R.id.start3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// waitForList with null returns as soon as any adapter is set, which is the first load.
		Activity aAround = StartTest.open(shadowOf(aGrid).getNextStartedActivity());
		waitForList(aAround, null);
		return aAround;
	}

	/** Ticks or unticks the given categories in the filter dialog, picks the radius and confirms. */
	static void filter(Activity pAround, int pRadiusPosition, String... pToggled) throws InterruptedException {
		// The current adapter is kept so waitForList waits for the reload the confirm triggers,
		// not the list already shown.
		ListAdapter aOld = ((ListView) pAround.findViewById(android.R.id.list)).getAdapter();
		shadowOf(pAround).clickMenuItem(R.id.menu_filter);
		Dialog aDialog = ShadowDialog.getLatestDialog();
		ListView aCategories = (ListView) aDialog.findViewById(R.id.dialog_listview);
		// Each dialog row whose item equals one of pToggled is clicked once through a freshly
		// built row view; names not in the dialog are ignored, and an empty pToggled only changes
		// the radius.
		for (int i = 0; i < aCategories.getAdapter().getCount(); i++) {
			if (Arrays.asList(pToggled).contains(aCategories.getAdapter().getItem(i)))
				aCategories.getAdapter().getView(i, null, aCategories).performClick();
		}
		((Spinner) aDialog.findViewById(R.id.dialog_radius_options)).setSelection(pRadiusPosition);
		// Spinner.setSelection delivers its selection callback through the looper, so idling here
		// runs it before the confirm button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		aDialog.findViewById(R.id.dialog_button).performClick();
		waitForList(pAround, aOld);
	}

	@Test
	public void theNearMeTileListsThePointsNearestFirstAndARowOpensItsDetail() throws Exception {
		setPosition(BY_THE_LAKE);
		Activity aAround = openNearMe();
		List<TravelItem> aItems = shown(aAround);
		assertEquals("Lake Beach", aItems.get(0).getHeadline());
		assertEquals("Hill Castle", aItems.get(aItems.size() - 1).getHeadline());
		assertNearestFirst(aItems);

		ListView aList = (ListView) aAround.findViewById(android.R.id.list);
		// A null item at row 0 is the ad row; then the first point sits at position 1.
		int aFirstRow = aList.getAdapter().getItem(0) == null ? 1 : 0;
		aList.performItemClick(null, aFirstRow, aFirstRow);
		Intent aDetail = shadowOf(aAround).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Lake Beach", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());

		// a row that no screen takes opens nothing
		((TravelItem) aList.getItemAtPosition(aFirstRow)).setScreentype("no_such_screen");
		aList.performItemClick(null, aFirstRow, aFirstRow);
		assertNull(shadowOf(aAround).getNextStartedActivity());
	}

	@Test
	public void theFilterNarrowsTheListByCategoryAndByRadius() throws Exception {
		setPosition(CITY);
		Activity aAround = openNearMe();

		// Categories start ticked, so toggling Sights unticks it and leaves Restaurants and
		// Excursions.
		filter(aAround, 0, "Sights");
		List<String> aCats = new ArrayList<String>();
		for (TravelItem aItem : shown(aAround)) aCats.add(aItem.getCat());
		assertFalse(aCats.contains("Sights"));
		assertTrue(aCats.contains("Restaurants") && aCats.contains("Excursions"));

		// No category is named here, so Sights stays unticked from the previous filter, which the
		// loop below checks along with the radius.
		filter(aAround, 1 /* 500 m */);
		List<TravelItem> aNear = shown(aAround);
		assertFalse(aNear.isEmpty());
		for (TravelItem aItem : aNear) {
			assertTrue(aItem.getDistanceInMetre() <= 500);
			assertFalse("Sights".equals(aItem.getCat()));
		}
	}

	@Test
	public void withoutAPositionTheListSaysTheLocationWasNotFound() throws Exception {
		Activity aAround = openNearMe();
		assertFalse(shown(aAround).isEmpty());
		assertEquals(aAround.getString(R.string.error_location_occurred), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewPositionSortsTheListAgainAndTheMapGetsTheListAsShown() throws Exception {
		setPosition(CITY);
		Activity aAround = openNearMe();
		assertEquals("Old Tower", shown(aAround).get(0).getHeadline());

		// The new fix reaches the screen as a location update; idling delivers it, and the list is
		// sorted again without waiting for a new adapter.
		shadowOf(locationManager()).simulateLocation(at(BY_THE_LAKE));
		shadowOf(Looper.getMainLooper()).idle();
		List<TravelItem> aItems = shown(aAround);
		assertEquals("Lake Beach", aItems.get(0).getHeadline());
		assertNearestFirst(aItems);

		// Unticking Excursions leaves three categories, which are exactly the three entries the
		// map intent's item carries in its contents.
		filter(aAround, 0, "Excursions");
		shadowOf(aAround).clickMenuItem(R.id.action_bar_map);
		Intent aMap = shadowOf(aAround).getNextStartedActivity();
		assertEquals(NearMeMapActivity.class.getName(), aMap.getComponent().getClassName());
		assertEquals(Arrays.asList("sights%sights.png", "restaurants%restaurants.png", "shopping%shopping.png"),
				Arrays.asList(((TravelItem) aMap.getSerializableExtra("tlc.travelitem")).getContents()));
		aItems = shown(aAround);
		// The map gets the shown row count, all set to false, and the rows themselves under keys
		// starting at List0.
		assertEquals(aItems.size(), aMap.getIntExtra("Anzahl", -1));
		assertFalse(aMap.getBooleanExtra("all", true));
		assertEquals(aItems.get(0).getHeadline(), ((TravelItem) aMap.getSerializableExtra("List0")).getHeadline());
	}

	@Test
	public void theListIsCutToTheMaximumAndAnEmptyListSaysWhy() throws Exception {
		setPosition(CITY);
		AroundRadiusActivity aAround = (AroundRadiusActivity) openNearMe();
		List<String> aAll = headlines(shown(aAround));
		// toShow is the row limit; filtering without changes reloads the list, which must then be
		// the first three of the full list, in the same order.
		aAround.toShow = 3;
		filter(aAround, 0);
		assertEquals(aAll.subList(0, 3), headlines(shown(aAround)));

		aAround.toShow = 50;
		// A position far from every bundled point, so the 25 km radius leaves nothing and the
		// empty text names the radius.
		setPosition(new double[] { 48.0, 2.0 });
		filter(aAround, 6 /* 25 km */);
		assertTrue(shown(aAround).isEmpty());
		TextView aEmpty = (TextView) aAround.findViewById(R.id.progresstext);
		assertEquals(aAround.getString(R.string.dialog_filter_radius_none), aEmpty.getText().toString());
		// with ads on, no banner row stands in the empty list's place
		assertTrue(aEmpty.isShown());

		// The earlier filters toggled no category, so all four are still ticked and this unticks
		// them all; the empty text then changes to watchlist_none.
		filter(aAround, 0, "Sights", "Restaurants", "Shopping", "Excursions");
		assertTrue(shown(aAround).isEmpty());
		assertEquals(aAround.getString(R.string.watchlist_none), aEmpty.getText().toString());
	}

	@Test
	public void theOlderAroundScreenListsTheBundledPointsAndOpensTheMap() throws Exception {
		setPosition(CITY);
		StartTest.startToTheStartScreen();
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), AroundActivity.class);
		// The older screen needs the first item of the bundled tabbar_menu content as its input.
		aIntent.putExtra("tlc.travelitem", TravelContentRepository.readContent(RuntimeEnvironment.getApplication().getResources(),
				R.raw.tabbar_menu, null).getTravelItems().get(0));
		Activity aAround = StartTest.open(aIntent);
		waitForList(aAround, null);
		List<TravelItem> aItems = shown(aAround);
		assertEquals("Old Tower", aItems.get(0).getHeadline());
		assertEquals("Hill Castle", aItems.get(aItems.size() - 1).getHeadline());
		assertNearestFirst(aItems);

		aAround.findViewById(R.id.button_maps).performClick();
		assertEquals(NearMeMapActivity.class.getName(), shadowOf(aAround).getNextStartedActivity().getComponent().getClassName());

		// a row that no screen takes opens nothing
		ListView aList = (ListView) aAround.findViewById(android.R.id.list);
		// Row 0 is used directly here; this test expects no null row at the top of this list.
		aItems.get(0).setScreentype("no_such_screen");
		aList.performItemClick(null, 0, 0);
		assertNull(shadowOf(aAround).getNextStartedActivity());
	}
}

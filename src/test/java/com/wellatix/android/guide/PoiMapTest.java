/*
 * Tests the POI map screens under Robolectric: pins per category, the balloon that opens a detail,
 * the category filter, centring, and the location and offline buttons. Map screens load on a
 * thread named "Loading and calculate", so openMap and filter wait for it through waitForTheLoader
 * before any check is made. pins collects the PoiItemizedOverlay layers of the MapView in overlay
 * order, and titles and shownTitles flatten them so tests can compare plain lists of names. tap
 * turns a pin's point into pixels and sends a down and up touch pair, and the balloon this opens
 * is read as the map view's last child.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class PoiMapTest {

	@Before
	public void setUp() {
		// Same setup as the other-guides tests: the server is running, and undeclared activities
		// are refused.
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Waits for the screens' loading threads, then runs what they posted to the main looper. */
	static void waitForTheLoader() throws InterruptedException {
		// Joins each live thread with that name for at most 5000 ms; a thread that has already
		// ended returns at once. Idling afterwards runs what the threads posted to the main
		// looper.
		for (Thread aThread : Thread.getAllStackTraces().keySet()) {
			if ("Loading and calculate".equals(aThread.getName())) aThread.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity openMap(Intent pIntent) throws InterruptedException {
		// Every map check goes through this, so the overlays are filled before they are read.
		Activity aMap = StartTest.open(pIntent);
		waitForTheLoader();
		return aMap;
	}

	/** The pin overlays of the map, bottom first. */
	static List<PoiItemizedOverlay> pins(MapView pMapView) {
		// Overlays of other types are skipped, and the kept ones stay in the MapView's order, so
		// index 0 is the bottom layer.
		List<PoiItemizedOverlay> aPins = new ArrayList<PoiItemizedOverlay>();
		for (Overlay aOverlay : pMapView.getOverlays()) {
			if (aOverlay instanceof PoiItemizedOverlay) aPins.add((PoiItemizedOverlay) aOverlay);
		}
		return aPins;
	}

	static List<String> titles(PoiItemizedOverlay pPins) {
		List<String> aTitles = new ArrayList<String>();
		// Titles of items 0 to size()-1 in the overlay's own order.
		for (int i = 0; i < pPins.size(); i++) aTitles.add(pPins.getItem(i).getTitle());
		return aTitles;
	}

	/** Taps the map just above the pin's point, on its marker. */
	static void tap(MapView pMapView, OverlayItem pPin) {
		// The touch lands 4 px above the pin's pixel; a down at time aNow and an up 50 ms later
		// form one short tap, and idling lets the balloon be added.
		Point aPixel = pMapView.getProjection().toPixels(pPin.getPoint(), null);
		long aNow = SystemClock.uptimeMillis();
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, aPixel.x, aPixel.y - 4, 0));
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 50, MotionEvent.ACTION_UP, aPixel.x, aPixel.y - 4, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity openTheMapTile() throws InterruptedException {
		Activity aGrid = StartTest.startToTheStartScreen();
		// start2 is the grid's map view; the click only records the started intent, which openMap
		// then opens and waits on.
		aGrid.findViewById(R.id.start2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return openMap(shadowOf(aGrid).getNextStartedActivity());
	}

	@Test
	public void theMapTileShowsAPinOverlayPerContentAndABalloonOpensTheDetail() throws Exception {
		Activity aMap = openTheMapTile();
		assertEquals(PoiMapActivity.class, aMap.getClass());
		MapView aMapView = (MapView) aMap.findViewById(R.id.mapview);
		List<PoiItemizedOverlay> aPins = pins(aMapView);
		// The demo guide gives three overlays; the first holds Old Tower and then City Museum.
		assertEquals(3, aPins.size());
		assertEquals(Arrays.asList("Old Tower", "City Museum"), titles(aPins.get(0)));

		OverlayItem aMuseum = aPins.get(0).getItem(1);
		tap(aMapView, aMuseum);
		// The balloon opened by the tap is the map view's last child; its click starts the detail
		// screen, carrying the item and its title as extras.
		View aBalloon = aMapView.getChildAt(aMapView.getChildCount() - 1);
		assertEquals("City Museum", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText().toString());
		aBalloon.performClick();
		Intent aDetail = shadowOf(aMap).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("City Museum", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		assertEquals("City Museum", aDetail.getStringExtra("tlc.title"));
	}

	/** Opens the filter dialog, taps the given rows and confirms; returns the rows it showed. */
	static List<String> filter(Activity pMap, String... pTapped) throws InterruptedException {
		// The click on each row whose label is in pTapped toggles that category; the positive
		// button applies the choice, and the loader is awaited because the pins are rebuilt.
		shadowOf(pMap).clickMenuItem(R.id.menu_filter);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog aDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView aRows = aDialog.getListView();
		List<String> aShown = new ArrayList<String>();
		for (int i = 0; i < aRows.getAdapter().getCount(); i++) {
			// Every row is recorded, tapped or not, so the returned list is exactly what the
			// dialog offered.
			aShown.add(String.valueOf(aRows.getAdapter().getItem(i)));
			if (Arrays.asList(pTapped).contains(aRows.getAdapter().getItem(i))) aRows.performItemClick(null, i, i);
		}
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForTheLoader();
		return aShown;
	}

	/** Taps the map's button that carries the description. */
	static void press(Activity pMap, int pDescription) {
		ArrayList<View> aButtons = new ArrayList<View>();
		// Matches the content description rather than an id and clicks the first match; with no
		// match, get(0) throws IndexOutOfBoundsException.
		pMap.getWindow().getDecorView().findViewsWithText(aButtons, pMap.getString(pDescription),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		aButtons.get(0).performClick();
	}

	/** The titles of the pins the map shows, overlay by overlay. */
	static List<String> shownTitles(Activity pMap) {
		List<String> aTitles = new ArrayList<String>();
		// Concatenates the titles across overlays, so an empty result means no pin is shown at
		// all.
		for (PoiItemizedOverlay aPins : pins((MapView) pMap.findViewById(R.id.mapview))) aTitles.addAll(titles(aPins));
		return aTitles;
	}

	@Test
	public void theFilterHidesAndShowsCategories() throws Exception {
		Activity aMap = openTheMapTile();
		// Tapping Restaurants and Shopping hides both and leaves the sights; the second call taps
		// Shopping back on, while Restaurants stays hidden.
		assertEquals(Arrays.asList("Sights", "Restaurants", "Shopping"), filter(aMap, "Restaurants", "Shopping"));
		assertEquals(Arrays.asList("Old Tower", "City Museum"), shownTitles(aMap));

		filter(aMap, "Shopping");
		assertTrue(shownTitles(aMap).containsAll(Arrays.asList("Old Tower", "Corner Books")));
		assertFalse(shownTitles(aMap).contains("Riverside Kitchen"));
	}

	/**
	 * The item names its content lists and optional types; show_filter is set to true so the map's
	 * filter menu can be used.
	 */
	static Intent mapOf(String[] pContents, String[] pTypes) {
		TravelItem aItem = new TravelItem();
		aItem.setContents(pContents);
		aItem.setTypes(pTypes);
		return new Intent(RuntimeEnvironment.getApplication(), PoiMapActivity.class).putExtra("tlc.travelitem", aItem)
				.putExtra("show_filter", true);
	}

	@Test
	public void theFilterHasARowPerCategoryAndInSingleModeShowsOneCategoryAtATime() throws Exception {
		// The start grid is reached first, and the maps are then opened from built intents instead
		// of from a tile.
		StartTest.startToTheStartScreen();
		Activity aMap = openMap(mapOf(new String[] { "sights" }, null));
		// With a single content list, the filter offers just that one category.
		assertEquals(Arrays.asList("Sights"), filter(aMap));
		assertEquals(Arrays.asList("Old Tower", "City Museum"), shownTitles(aMap));

		// With the type single, one category shows at a time: the sights first, and tapping
		// Shopping replaces them with the three shopping places.
		aMap = openMap(mapOf(new String[] { "sights", "restaurants", "shopping" }, new String[] { "single" }));
		assertEquals(Arrays.asList("Old Tower", "City Museum"), shownTitles(aMap));
		filter(aMap, "Shopping");
		assertEquals(Arrays.asList("Corner Books", "Flea Market", "Toy Corner"), shownTitles(aMap));
	}

	@Test
	public void theViewCentresOnThePinsAndTheButtonsOnTheUserOrTheOfflineSettings() throws Exception {
		Activity aMap = openTheMapTile();
		MapView aMapView = (MapView) aMap.findViewById(R.id.mapview);
		// several pins: the view fits the pins of the last category, around their middle
		PoiItemizedOverlay aShopping = pins(aMapView).get(2);
		// Tracks the lowest and highest latitude in the last overlay and requires each of its pins
		// to lie inside the view's pixel bounds.
		int aMinLat = Integer.MAX_VALUE, aMaxLat = Integer.MIN_VALUE;
		for (int i = 0; i < aShopping.size(); i++) {
			int aLat = aShopping.getItem(i).getPoint().getLatitudeE6();
			aMinLat = Math.min(aMinLat, aLat);
			aMaxLat = Math.max(aMaxLat, aLat);
			Point aPixel = aMapView.getProjection().toPixels(aShopping.getItem(i).getPoint(), null);
			assertTrue(aPixel.x >= 0 && aPixel.x <= aMapView.getWidth() && aPixel.y >= 0 && aPixel.y <= aMapView.getHeight());
		}
		// The centre latitude must be the integer midpoint, e.g. 52520000 and 52530000 give
		// 52525000.
		assertEquals((aMinLat + aMaxLat) / 2, aMapView.getMapCenter().getLatitudeE6());

		// the user's position: a note without a fix, else the view goes there
		press(aMap, R.string.m_desc_mylocation);
		// Without a fix the button shows the location error toast; after a simulated location by
		// the lake, a second press centres on it at 52539400 microdegrees, which is 52.5394°.
		assertEquals(aMap.getString(R.string.error_location_occurred), ShadowToast.getTextOfLatestToast());
		shadowOf(AroundRadiusTest.locationManager()).simulateLocation(AroundRadiusTest.at(AroundRadiusTest.BY_THE_LAKE));
		shadowOf(Looper.getMainLooper()).idle();
		press(aMap, R.string.m_desc_mylocation);
		assertEquals(52539400, aMapView.getMapCenter().getLatitudeE6());

		// with every category hidden there is nothing to centre on
		filter(aMap, "Sights", "Restaurants", "Shopping");
		// With all three categories tapped off, no pin remains, and the pins button leaves the
		// centre where the location press put it.
		assertTrue(shownTitles(aMap).isEmpty());
		press(aMap, R.string.m_desc_poilocation);
		assertEquals(52539400, aMapView.getMapCenter().getLatitudeE6());

		// this guide has no offline maps, so the offline button is hidden; it opens their settings
		View aOffline = aMap.findViewById(R.id.btn_offline_map);
		assertEquals(View.GONE, aOffline.getVisibility());
		aOffline.performClick();
		// performClick runs the click handler even on a GONE view, so the screen the button would
		// start can still be checked.
		assertEquals(OfflineSettingsActivity.class.getName(), shadowOf(aMap).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMapOfOnePlaceShowsItsPinInTheMiddle() throws Exception {
		Activity aTileMap = openTheMapTile();
		MapView aTileMapView = (MapView) aTileMap.findViewById(R.id.mapview);
		// Tapping City Museum's pin and then its balloon opens its detail, and the detail's map
		// menu opens a map of just that place.
		tap(aTileMapView, pins(aTileMapView).get(0).getItem(1));
		aTileMapView.getChildAt(aTileMapView.getChildCount() - 1).performClick();
		Activity aDetail = StartTest.open(shadowOf(aTileMap).getNextStartedActivity());
		shadowOf(aDetail).clickMenuItem(R.id.menu_map);
		Activity aMap = openMap(shadowOf(aDetail).getNextStartedActivity());

		MapView aMapView = (MapView) aMap.findViewById(R.id.mapview);
		assertEquals(Arrays.asList("City Museum"), shownTitles(aMap));
		// The single pin's own point is the centre: 52523100 and 13365500 microdegrees.
		assertEquals(52523100, aMapView.getMapCenter().getLatitudeE6());
		assertEquals(13365500, aMapView.getMapCenter().getLongitudeE6());
	}

	@Test
	public void placesWithoutAPinOrALabelOfTheirOwnStayOnTheMap() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// a place of no guide file, whose stop number has no pin and whose screen type no screen takes
		TravelItem aItem = TourTest.stop("12", "Tea break", 52.52);
		// No screen handles this screen type, so the balloon click must start nothing, yet the pin
		// still shows under the item's headline.
		aItem.setScreentype("no_such_screen");
		Activity aMap = openMap(new Intent(aGrid, PoiMapActivity.class).putExtra("tlc.travelitem", aItem));
		assertEquals(Arrays.asList("Tea break"), shownTitles(aMap));
		MapView aMapView = (MapView) aMap.findViewById(R.id.mapview);
		tap(aMapView, pins(aMapView).get(0).getItem(0));
		aMapView.getChildAt(aMapView.getChildCount() - 1).performClick();
		assertEquals(null, shadowOf(aMap).getNextStartedActivity());

		// a list whose intro has no label is no category, and its places always show
		Files.write(new File(aGrid.getFilesDir(), "demo_guide/restaurants.tlc").toPath(),
				"cat=intro\nNEXT=NEXT\nheadline=Pier Grill\nlatitude=52.521\nlongitude=13.368\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));
		aMap = openMap(mapOf(new String[] { "sights", "restaurants" }, null));
		assertEquals(Arrays.asList("Sights"), filter(aMap, "Sights"));
		assertEquals(Arrays.asList("Pier Grill"), shownTitles(aMap));
	}
}

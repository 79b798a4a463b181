/*
 * Tests the near-me map screen. Its pin overlays follow the near-me list by category. Opened
 * without a list, it builds pins from a contents string and moves to the user's first location.
 * Its action bar holds each action once.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class NearMeMapTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// Started intents must resolve to a declared activity, so a wrong target class fails the
		// test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** The headlines of the places of one category, in the given order. */
	static List<String> headlines(List<TravelItem> pItems, String pCat) {
		List<String> aHeadlines = new ArrayList<String>();
		for (TravelItem aItem : pItems) {
			// pCat comes first in equals, so items with no category are skipped rather than
			// throwing.
			if (pCat.equals(aItem.getCat())) aHeadlines.add(aItem.getHeadline());
		}
		return aHeadlines;
	}

	/**
	 * Builds the intent the map gets without a list: an item whose contents are the parts of
	 * pContents split at "#", plus the extra "all" set true.
	 */
	static Intent nearMeMap(String pContents) {
		TravelItem aItem = new TravelItem();
		aItem.setContents(pContents.split("#"));
		return new Intent(RuntimeEnvironment.getApplication(), NearMeMapActivity.class).putExtra("tlc.travelitem", aItem)
				.putExtra("all", true);
	}

	@Test
	public void theMapOfTheNearMeListShowsItsPlacesWithAPinOverlayPerCategory() throws Exception {
		AroundRadiusTest.setPosition(AroundRadiusTest.CITY);
		Activity aAround = AroundRadiusTest.openNearMe();
		AroundRadiusTest.filter(aAround, 0, "Excursions");
		List<TravelItem> aListed = AroundRadiusTest.shown(aAround);
		shadowOf(aAround).clickMenuItem(R.id.action_bar_map);
		Activity aMap = PoiMapTest.openMap(shadowOf(aAround).getNextStartedActivity());

		List<PoiItemizedOverlay> aPins = PoiMapTest.pins((MapView) aMap.findViewById(R.id.mapview));
		assertEquals(3, aPins.size());
		// The overlays follow the categories in this order, each holding its places in list order.
		assertEquals(headlines(aListed, "Sights"), PoiMapTest.titles(aPins.get(0)));
		assertEquals(headlines(aListed, "Restaurants"), PoiMapTest.titles(aPins.get(1)));
		assertEquals(headlines(aListed, "Shopping"), PoiMapTest.titles(aPins.get(2)));
	}

	@Test
	public void withoutAListItShowsEveryLocatedPlaceOfTheContentsAndGoesToTheUserAtTheFirstFix() throws Exception {
		StartTest.startToTheStartScreen();
		Activity aMap = PoiMapTest.openMap(nearMeMap("sights%sights.png#excursions%excursions.png"));
		MapView aMapView = (MapView) aMap.findViewById(R.id.mapview);
		List<PoiItemizedOverlay> aPins = PoiMapTest.pins(aMapView);
		assertEquals(Arrays.asList("Old Tower", "City Museum"), PoiMapTest.titles(aPins.get(0)));
		assertEquals(Arrays.asList("Lake Beach", "Forest Lodge", "Hill Castle"), PoiMapTest.titles(aPins.get(1)));
		// Before any location arrives, the map is centred on the first pin of the second overlay.
		assertEquals(aPins.get(1).getItem(0).getPoint().getLatitudeE6(), aMapView.getMapCenter().getLatitudeE6());

		shadowOf(AroundRadiusTest.locationManager()).simulateLocation(AroundRadiusTest.at(AroundRadiusTest.CITY));
		shadowOf(Looper.getMainLooper()).idle();
		// The first location moves the centre to the user's latitude.
		assertEquals(52525860, aMapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void theActionBarOffersEachActionOnce() throws Exception {
		StartTest.startToTheStartScreen();
		Activity aMap = PoiMapTest.openMap(nearMeMap("sights%sights.png"));
		RoboMenu aMenu = new RoboMenu(aMap);
		aMap.onCreateOptionsMenu(aMenu);
		RoboMenu aActionBar = new RoboMenu(aMap);
		aMap.getMenuInflater().inflate(R.menu.actionbar, aActionBar);
		// The menu the screen builds has as many items as the plain action bar menu, so no action
		// is added twice.
		assertEquals(aActionBar.size(), aMenu.size());
	}
}

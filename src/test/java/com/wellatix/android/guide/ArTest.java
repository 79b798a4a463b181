/*
 * Opens the augmented reality screen the way the app does and checks its markers, the warning when
 * no point is near, and the radar and zoom bar switches of its options menu. openAr finds the More
 * menu item whose screentype is menu_screen_ar and routes it through DisplayController.handle.
 * Positions set through AroundRadiusTest.setPosition before opening decide the warning. Marker
 * names come from the static ARData store. The screen's views are read by index from the first
 * child of the content view: child 0 is the marker list and child 1 the zoom bar.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.jwetherell.augmented_reality.activity.AugmentedReality;
import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ArTest {

	/** Opens the AR view from the "Augmented reality" entry of the guide's More menu. */
	static Activity openAr() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The first matching item is opened. If none matches, the test fails instead of getting
		// null.
		for (TravelItem aItem : TravelContentRepository.readContent(aGrid, "more.tlc").getTravelItems()) {
			if ("menu_screen_ar".equals(aItem.getScreentype()))
				return StartTest.open(DisplayController.handle(aGrid, aItem));
		}
		throw new AssertionError("no AR entry in more.tlc");
	}

	/** The stand-in's screen: the marker list and the zoom bar. */
	static ViewGroup arView(Activity pAr) {
		// The callers reach the marker list and zoom bar by child index, so reordering these views
		// breaks them.
		return (ViewGroup) ((ViewGroup) pAr.findViewById(android.R.id.content)).getChildAt(0);
	}

	static List<String> markerNames() {
		List<String> aNames = new ArrayList<String>();
		for (Marker aMarker : ARData.getMarkers()) aNames.add(aMarker.getName());
		return aNames;
	}

	@Test
	public void theArViewShowsAMarkerForEachPointAndATouchOpensItsDetail() throws Exception {
		AroundRadiusTest.setPosition(AroundRadiusTest.CITY);
		Activity aAr = openAr();
		List<String> aNames = markerNames();
		// containsAll allows extra markers, and the warning toast must not appear at the city
		// position.
		assertTrue(aNames.containsAll(Arrays.asList("Old Tower", "Riverside Kitchen", "Corner Books", "Hill Castle")));
		assertNotEquals(aAr.getString(R.string.ar_no_pois), ShadowToast.getTextOfLatestToast());

		ListView aMarkers = (ListView) arView(aAr).getChildAt(0);
		int aLake = aNames.indexOf("Lake Beach");
		// The click position is the marker's index in ARData, which assumes the list shows the
		// markers in ARData's order.
		aMarkers.performItemClick(null, aLake, aLake);
		Intent aDetail = shadowOf(aAr).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		// The detail intent carries the item under tlc.travelitem and the title of the list it
		// belongs to under tlc.title.
		assertEquals("Lake Beach", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		assertEquals("Excursions", aDetail.getStringExtra("tlc.title"));
	}

	@Test
	public void farFromEveryPointTheArViewWarnsThatNothingIsNear() throws Exception {
		AroundRadiusTest.setPosition(new double[] { 48.0, 2.0 });
		Activity aAr = openAr();
		assertEquals(aAr.getString(R.string.ar_no_pois), ShadowToast.getTextOfLatestToast());
		// Far from every point the warning shows, yet the markers are still loaded, so distance
		// affects only the warning.
		assertTrue(markerNames().contains("Old Tower"));
	}

	@Test
	public void theMenuSwitchesTheRadarAndTheZoomBar() throws Exception {
		// Both flags are static and outlive a test, so each one is set to true before the screen
		// opens.
		AugmentedReality.showRadar = true;
		AugmentedReality.showZoomBar = true;
		Activity aAr = openAr();
		Menu aMenu = new RoboMenu(aAr);
		aAr.onCreateOptionsMenu(aMenu);
		MenuItem aRadar = aMenu.findItem(R.id.showRadar);
		MenuItem aZoom = aMenu.findItem(R.id.showZoomBar);

		// One selection of each turns both off: the titles then offer to switch them on, and the
		// zoom bar is GONE.
		aAr.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, aRadar);
		aAr.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, aZoom);
		assertEquals(false, AugmentedReality.showRadar);
		assertEquals(aAr.getString(R.string.ar_radar_on), aRadar.getTitle().toString());
		assertEquals(aAr.getString(R.string.ar_zoom_on), aZoom.getTitle().toString());
		View aZoomBar = arView(aAr).getChildAt(1);
		assertEquals(View.GONE, aZoomBar.getVisibility());

		// A second zoom selection turns the zoom bar back on, and the title again offers to switch
		// it off.
		aAr.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, aZoom);
		assertEquals(aAr.getString(R.string.ar_zoom_off), aZoom.getTitle().toString());
		assertEquals(View.VISIBLE, aZoomBar.getVisibility());
	}
}

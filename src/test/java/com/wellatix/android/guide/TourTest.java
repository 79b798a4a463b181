/*
 * Robolectric tests for the tour screen. One test walks from the start grid through the tile list
 * into the Old town tour, then checks that the list rows, the map pins, the map centre, the drawn
 * route line and the detail intent of a row all agree. The other tests build tours from hand-made
 * stops through tour() and stop(), then check scroll focus, an empty tour and a stop icon. The
 * helpers overlay, rows and pins turn views into plain lists of headlines or titles, so each
 * assertion compares a whole sequence at once.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.map.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class TourTest {

	@Before
	public void setUp() {
		// This runs before every test, so the replacement server is up before any screen is
		// opened; checkActivities(true) makes Robolectric fail a start of an activity it cannot
		// resolve.
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/**
	 * Returns the first overlay on the map that is an instance of pClass, subclasses included, or
	 * null when there is none; the route assertion relies on that null.
	 */
	static <T extends Overlay> T overlay(MapView pMapView, Class<T> pClass) {
		for (Overlay aOverlay : pMapView.getOverlays()) {
			if (pClass.isInstance(aOverlay)) return pClass.cast(aOverlay);
		}
		return null;
	}

	static List<String> rows(ListView pList) {
		List<String> aRows = new ArrayList<String>();
		// Every position is cast to TravelItem. The tour list places each stop at two positions,
		// 2i and 2i+1, so four stops come out as eight headlines, each one doubled.
		for (int i = 0; i < pList.getCount(); i++) aRows.add(((TravelItem) pList.getItemAtPosition(i)).getHeadline());
		return aRows;
	}

	static List<String> pins(PoiItemizedTourOverlay pPins) {
		List<String> aPins = new ArrayList<String>();
		// Only stops with a place get a pin, so the pin list can be shorter than the stop list, as
		// the scrolling test shows with its placeless stop.
		for (int i = 0; i < pPins.size(); i++) aPins.add(pPins.getItem(i).getTitle());
		return aPins;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOldTownTourListsItsStopsBesideTheirPinsAndTheRoute() throws Exception {
		// The path goes from the start grid to the list behind tile start8, then to the tour row
		// clicked by its headline, and finally to the activity that the click queued.
		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aMore = TravelMenuActivityTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		ListView aMoreList = aMore.getListView();
		aMoreList.performItemClick(null, TravelMenuActivityTest.position(aMoreList, "Old town tour"), 0);
		// Idling the main looper runs the work posted by the click, so the started intent is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Activity aTour = PoiMapTest.openMap(shadowOf(aMore).getNextStartedActivity());
		assertEquals(TourActivity.class, aTour.getClass());
		assertEquals("Old town tour", aTour.getTitle().toString());

		ListView aList = (ListView) aTour.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Old Gate", "Old Gate", "Market Square", "Market Square", "Stone Bridge", "Stone Bridge",
				"River Steps", "River Steps"), rows(aList));
		MapView aMapView = (MapView) aTour.findViewById(R.id.mapview);
		PoiItemizedTourOverlay aPins = overlay(aMapView, PoiItemizedTourOverlay.class);
		assertEquals(Arrays.asList("Old Gate", "Market Square", "Stone Bridge", "River Steps"), pins(aPins));
		// Only the latitude, in microdegrees (E6), is compared; the longitude of the centre is not
		// checked.
		assertEquals(new GeoPoint(52525900, 13369600).getLatitudeE6(), aMapView.getMapCenter().getLatitudeE6());

		// the route line runs through the route's points
		assertTrue(overlay(aMapView, RouteFullPathOverlay.class) != null);
		// The map is drawn into a bitmap of its own size, which only renders real pixels because
		// the test runs in NATIVE graphics mode.
		Bitmap aBitmap = Bitmap.createBitmap(aMapView.getWidth(), aMapView.getHeight(), Bitmap.Config.ARGB_8888);
		aMapView.draw(new Canvas(aBitmap));
		// A point on the route is projected to screen pixels; passing null makes toPixels return a
		// new Point.
		Point aBend = aMapView.getProjection().toPixels(new GeoPoint(52526600, 13370500), null);
		int aPathColor = aTour.getResources().getColor(R.color.path_color);
		// The red and alpha channels are compared with a tolerance of 2, which allows for blending
		// at the line's edge; green and blue are not checked.
		assertEquals(Color.red(aPathColor), Color.red(aBitmap.getPixel(aBend.x, aBend.y)), 2);
		assertEquals(Color.alpha(aPathColor), Color.alpha(aBitmap.getPixel(aBend.x, aBend.y)), 2);

		// Position 3 is the second row of the second stop, Market Square. The intent carries that
		// item under "tlc.travelitem" and the tour title under "tlc.title".
		aList.performItemClick(null, 3, 3);
		Intent aStop = shadowOf(aTour).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aStop.getComponent().getClassName());
		assertEquals("Market Square", ((TravelItem) aStop.getSerializableExtra("tlc.travelitem")).getHeadline());
		assertEquals("Old town tour", aStop.getStringExtra("tlc.title"));
	}

	/**
	 * A null latitude also yields a null longitude, so the stop has no place at all. Otherwise the
	 * longitude is always 13.37, and stops differ only by latitude.
	 */
	static TravelItem stop(String pNumber, String pHeadline, Double pLatitude) {
		TravelItem aStop = new TravelItem();
		aStop.setFilename(pNumber);
		aStop.setHeadline(pHeadline);
		aStop.setLatitude(pLatitude);
		aStop.setLongitude(pLatitude == null ? null : 13.37);
		return aStop;
	}

	/**
	 * The source item has screentype menu_screen_tour and carries the given stops, titled "Tour".
	 * Calling it with no stops gives an empty tour.
	 */
	static Activity tour(TravelItem... pStops) throws InterruptedException {
		TravelItem aSource = new TravelItem();
		aSource.setScreentype(ScreenType.menu_screen_tour.name());
		TravelContent aContent = new TravelContent();
		aContent.setTravelItems(new ArrayList<TravelItem>(Arrays.asList(pStops)));
		DisplayContext aDisplayContext = new DisplayContext(aSource);
		aDisplayContext.setItems(aContent);
		return PoiMapTest.openMap(new Intent(RuntimeEnvironment.getApplication(), TourActivity.class)
				.putExtra("tlc.title", "Tour").putExtra("tlc.displaycontext", aDisplayContext));
	}

	@Test
	public void scrollingFocusesTheStopAtTheTopOnTheMapAlsoPastAStopWithoutPlace() throws Exception {
		// The start screen is opened for the app state it sets up; its activity is not used.
		StartTest.startToTheStartScreen();
		Activity aTour = tour(stop("1", "Gate", 52.52), stop("2", "Tea break", null), stop("3", "Bridge", 52.53));
		ListView aList = (ListView) aTour.findViewById(android.R.id.list);
		MapView aMapView = (MapView) aTour.findViewById(R.id.mapview);
		PoiItemizedTourOverlay aPins = overlay(aMapView, PoiItemizedTourOverlay.class);
		// "Tea break" has no latitude, so it gets no pin but keeps its rows in the list.
		assertEquals(Arrays.asList("Gate", "Bridge"), pins(aPins));

		// Positions 4 and 5 belong to the third stop, Bridge. Selecting 4 centres the map on
		// 52.53, which is 52530000 in E6, and switches Bridge's pin, at pin index 1, to the
		// f_pinn_3 marker.
		aList.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(52530000, aMapView.getMapCenter().getLatitudeE6());
		assertEquals(R.drawable.f_pinn_3, shadowOf(aPins.getItem(1).getMarker(0)).getCreatedFromResId());
		View aSection = aList.getAdapter().getView(4, null, aList);
		// The row built for position 4 shows its focus number icon.
		assertEquals(View.VISIBLE, aSection.findViewById(R.id.menu_screen_tour_numbericon_focus).getVisibility());

		// Going back to position 0 refocuses Gate: the centre becomes 52520000, Gate's pin gets
		// f_pinn_1 and Bridge's pin falls back to pinn_3.
		aList.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(52520000, aMapView.getMapCenter().getLatitudeE6());
		assertEquals(R.drawable.f_pinn_1, shadowOf(aPins.getItem(0).getMarker(0)).getCreatedFromResId());
		assertEquals(R.drawable.pinn_3, shadowOf(aPins.getItem(1).getMarker(0)).getCreatedFromResId());

		// A tour with no stops shows the content_none text in the progress view instead of a list.
		Activity aEmpty = tour();
		assertEquals(aEmpty.getString(R.string.content_none),
				((TextView) aEmpty.findViewById(R.id.progresstext)).getText().toString());
	}

	@Test
	public void aStopWithAnIconShowsIt() throws Exception {
		StartTest.startToTheStartScreen();
		TravelItem aStop = stop("1", "Gate", 52.52);
		aStop.setIcon("walk");
		ListView aList = (ListView) tour(aStop).findViewById(android.R.id.list);
		// Position 1 is the second row of the only stop, and that row holds the icon view; the
		// icon name "walk" resolves to R.drawable.walk.
		ImageView aIcon = (ImageView) aList.getAdapter().getView(1, null, aList).findViewById(R.id.menu_screen_tour_icon);
		assertNotNull(aIcon.getDrawable());
		assertEquals(R.drawable.walk, shadowOf(aIcon.getDrawable()).getCreatedFromResId());
	}
}

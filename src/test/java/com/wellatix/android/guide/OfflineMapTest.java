/*
 * Tests the offline map screens: the poi map, the near-me map, the tour and distance measuring.
 * They run against tiles written where osmdroid reads them, or against a mapsforge map file when
 * the guide has no tile package. downloadTiles lays out a 3 by 3 block of single-coloured PNG
 * tiles at zoom 12, with the isOffmap content and the tile marker. centreTileColor then proves a
 * screen drew from those tiles by reading the colour of the tile under the centre. The tap and
 * settle helpers draw the map, send touches and run the main looper, so markers, balloons and
 * animations take effect before the asserts.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import microsoft.mappoint.TileSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapTest {

	/**
	 * The single colour of every written tile, compared exactly against a loaded tile's middle
	 * pixel.
	 */
	static final int TILE_COLOR = Color.rgb(0x30, 0x90, 0x60);

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// a device's external storage stays one folder, the one osmdroid took its tile folder from
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage becomes the parent of OSMDROID_PATH, so tiles written below "osmdroid"
		// in it lie where osmdroid looks.
		ShadowEnvironment.setExternalStorageDirectory(OpenStreetMapTileProviderConstants.OSMDROID_PATH.getParentFile().toPath());
		// Clearing the tile and map folders makes each test start with no downloaded maps from
		// another test.
		delete(OpenStreetMapTileProviderConstants.OSMDROID_PATH);
		delete(mapDir());
	}

	/**
	 * Deletes children first, because a folder must be empty to be deleted; listFiles gives null
	 * for a plain or absent file, which ends the recursion.
	 */
	static void delete(File pFile) {
		File[] aFiles = pFile.listFiles();
		for (int i = 0; aFiles != null && i < aFiles.length; i++) delete(aFiles[i]);
		pFile.delete();
	}

	/**
	 * The folder for map files in external storage, named by the map_dir string.
	 */
	static File mapDir() {
		return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.map_dir));
	}

	/**
	 * A file in the folder of the loaded guide, whose name is read from the saved content code.
	 */
	static File contentFile(String pName) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(),
				TTG_App.loadProp(RuntimeEnvironment.getApplication(), TTG_App.PROP_CONTENTCODE) + "/" + pName);
	}

	/** The isOffmap content as the settings write it: the offline map items, the loaded one typed. */
	static void isOffmap(String... pZoomLevels) throws Exception {
		TravelContent aContent = new TravelContent();
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		// For isOffmap("12#16", "13#15"), item 0 gets contact data "12#16" and no type, and item 1
		// gets "13#15" and type "1", so the last argument is always the loaded map.
		for (int i = 0; i < pZoomLevels.length; i++) {
			TravelItem aItem = new TravelItem();
			aItem.setHeadline("Offline map " + i);
			aItem.setContactData(pZoomLevels[i]);
			aItem.setType(i == pZoomLevels.length - 1 ? "1" : null);
			aItems.add(aItem);
		}
		aContent.setTravelItems(aItems);
		TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "isOffmap", aContent);
	}

	static void writePng(File pFile, int pColor) throws Exception {
		pFile.getParentFile().mkdirs();
		// One 256 by 256 tile; PNG keeps the colour exact, where JPEG compression could shift it.
		Bitmap aBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		aBitmap.eraseColor(pColor);
		FileOutputStream aOut = new FileOutputStream(pFile);
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
		aOut.close();
	}

	static Point tileAt(IGeoPoint pPoint, int pZoom) {
		// Takes the point's pixel position in the world image at that zoom, then the tile holding
		// that pixel, in the numbering the tile folders use.
		Point aPixel = TileSystem.LatLongToPixelXY(pPoint.getLatitudeE6() / 1E6, pPoint.getLongitudeE6() / 1E6, pZoom, null);
		return TileSystem.PixelXYToTileXY(aPixel.x, aPixel.y, null);
	}

	/**
	 * Downloaded raster tiles: the guide's tile marker, isOffmap with the zoom range, and the tiles
	 * around the city at the lowest level, where the tile settings unpack them.
	 */
	static void downloadTiles() throws Exception {
		contentFile("offmaps_tiles.tlc").createNewFile();
		isOffmap("12#16");
		// The tile that holds the city point at zoom 12; the loops write it and its eight
		// neighbours, nine tiles in all.
		Point aCity = tileAt(new GeoPoint(52525860, 13369585), 12);
		for (int x = aCity.x - 1; x <= aCity.x + 1; x++) {
			for (int y = aCity.y - 1; y <= aCity.y + 1; y++) {
				// The path layout is zoom/x/y below osmdroid/tiles/Mapnik, with the ".png.tile"
				// suffix.
				writePng(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Mapnik/12/" + x + "/" + y + ".png.tile"),
						TILE_COLOR);
			}
		}
	}

	/**
	 * The map view is the first child of map_layout.
	 */
	static TmMapView mapView(Activity pScreen) {
		return (TmMapView) ((ViewGroup) pScreen.findViewById(R.id.map_layout)).getChildAt(0);
	}

	/** The colour of the middle of the tile under the map's centre, once osmdroid has loaded it; 0 for none. */
	static int centreTileColor(TmMapView pMapView) throws InterruptedException {
		// The tile under the centre at the current zoom, looked up as a MapTile in the view's
		// provider.
		Point aTile = tileAt(pMapView.getMapCenter(), pMapView.getZoomLevel());
		MapTile aMapTile = new MapTile(pMapView.getZoomLevel(), aTile.x, aTile.y);
		Drawable aDrawable = null;
		// Tiles load asynchronously, so it asks up to 100 times, 20 ms apart, about two seconds in
		// all, before giving up.
		for (int i = 0; i < 100 && (aDrawable = pMapView.getTileProvider().getMapTile(aMapTile)) == null; i++) Thread.sleep(20);
		// 128, 128 is the middle of a 256-pixel tile.
		return aDrawable == null ? 0 : ((BitmapDrawable) aDrawable).getBitmap().getPixel(128, 128);
	}

	/**
	 * Keeps the order of the view's overlays, so get(0) is the first overlay of the class.
	 */
	static <T extends Overlay> List<T> overlays(TmMapView pMapView, Class<T> pClass) {
		List<T> aOverlays = new ArrayList<T>();
		for (Overlay aOverlay : pMapView.getOverlays()) {
			if (pClass.isInstance(aOverlay)) aOverlays.add(pClass.cast(aOverlay));
		}
		return aOverlays;
	}

	/** The pins' titles without the distance. */
	static List<String> titles(PoiItemizedOverlay pPins) {
		List<String> aTitles = new ArrayList<String>();
		// Keeps the part before the first tab; a title without a tab stays whole.
		for (int i = 0; i < pPins.size(); i++) aTitles.add(pPins.getItem(i).getTitle().split("\t")[0]);
		return aTitles;
	}

	/** Lets the map's animation end. */
	static void settle(TmMapView pMapView) {
		// Runs two seconds of main-looper time, so the posted animation steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// computeScroll applies the scroller's position to the view once the animation has run.
		pMapView.computeScroll();
	}

	/** Draws the map, which places the markers, and taps it at the point. */
	static void tap(TmMapView pMapView, IGeoPoint pPoint) {
		// Drawing once places the markers, so the touch below can hit them.
		pMapView.draw(new Canvas(Bitmap.createBitmap(pMapView.getWidth(), pMapView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		Point aPixel = pMapView.getProjection().toMapPixels(pPoint, null);
		// Projection pixels are relative to the map's centre; adding half the view size and
		// removing the scroll turns them into view coordinates.
		aPixel.offset(pMapView.getWidth() / 2 - pMapView.getScrollX(), pMapView.getHeight() / 2 - pMapView.getScrollY());
		long aNow = SystemClock.uptimeMillis();
		// Down and up land 4 pixels above the point, 50 ms apart.
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, aPixel.x, aPixel.y - 4, 0));
		pMapView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 50, MotionEvent.ACTION_UP, aPixel.x, aPixel.y - 4, 0));
		// Runs the click handling that the touches posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity openFromTheMoreMenu(String pHeadline) throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Runs after the start screen, so contentFile resolves into the folder of the guide it
		// loaded.
		downloadTiles();
		TravelMenuActivity aMore = TravelMenuActivityTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		ListView aMoreList = aMore.getListView();
		// Clicks the More menu row with that headline, then runs the posted handling so the map
		// screen's intent is started.
		aMoreList.performItemClick(null, TravelMenuActivityTest.position(aMoreList, pHeadline), 0);
		shadowOf(Looper.getMainLooper()).idle();
		return PoiMapTest.openMap(shadowOf(aMore).getNextStartedActivity());
	}

	/**
	 * With tiles downloaded, the map tile opens the offline poi map on those tiles. Tapping a pin
	 * shows its balloon, whose click opens that place's detail.
	 */
	@Test
	public void thePoiMapShowsItsPinsOnTheDownloadedTilesAndABalloonOpensTheDetail() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		downloadTiles();
		aGrid.findViewById(R.id.start2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity aMap = PoiMapTest.openMap(shadowOf(aGrid).getNextStartedActivity());
		assertEquals(PoiMapActivityOffline.class, aMap.getClass());
		TmMapView aMapView = mapView(aMap);
		assertEquals(TILE_COLOR, centreTileColor(aMapView));
		List<PoiItemizedOverlay> aPins = overlays(aMapView, PoiItemizedOverlay.class);
		assertEquals(3, aPins.size());
		assertEquals(Arrays.asList("Old Tower", "City Museum"), titles(aPins.get(0)));

		OverlayItem aMuseum = aPins.get(0).getItem(1);
		// Zoom 16 and centring on the museum put its pin in view for the tap.
		aMapView.getController().setZoom(16);
		aMapView.getController().setCenter(aMuseum.getPoint());
		tap(aMapView, aMuseum.getPoint());
		// The balloon is the last child added to the map view.
		View aBalloon = aMapView.getChildAt(aMapView.getChildCount() - 1);
		assertEquals("City Museum", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText().toString());
		aBalloon.performClick();
		Intent aDetail = shadowOf(aMap).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		// The detail intent carries the tapped place as "tlc.travelitem".
		assertEquals("City Museum", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/**
	 * The offline near-me map draws on the downloaded tiles, with one pin overlay per category in
	 * the order of the list.
	 */
	@Test
	public void theNearMeMapShowsThePlacesOfTheListOnTheDownloadedTiles() throws Exception {
		AroundRadiusTest.setPosition(AroundRadiusTest.CITY);
		Activity aAround = AroundRadiusTest.openNearMe();
		downloadTiles();
		List<TravelItem> aListed = AroundRadiusTest.shown(aAround);
		shadowOf(aAround).clickMenuItem(R.id.action_bar_map);
		Activity aMap = PoiMapTest.openMap(shadowOf(aAround).getNextStartedActivity());
		assertEquals(NearMeMapActivityOffline.class, aMap.getClass());
		TmMapView aMapView = mapView(aMap);
		// The screen animates to its start, so the map is settled before the tile is read.
		settle(aMapView);
		assertEquals(TILE_COLOR, centreTileColor(aMapView));
		List<PoiItemizedOverlay> aPins = overlays(aMapView, PoiItemizedOverlay.class);
		// There are four overlays, with Excursions last, since this list is not filtered as in
		// NearMeMapTest.
		assertEquals(4, aPins.size());
		assertEquals(NearMeMapTest.headlines(aListed, "Sights"), titles(aPins.get(0)));
		assertEquals(NearMeMapTest.headlines(aListed, "Excursions"), titles(aPins.get(3)));
	}

	/**
	 * The tour shows four pins and a seven-point route; selecting a row moves the map to that stop
	 * and changes its pin.
	 */
	@Test
	public void theTourShowsItsStopsAndRouteAndScrollingMovesTheMapToTheStopInView() throws Exception {
		Activity aTour = openFromTheMoreMenu("Old town tour");
		assertEquals(TourActivityOffline.class, aTour.getClass());
		TmMapView aMapView = mapView(aTour);
		assertEquals(TILE_COLOR, centreTileColor(aMapView));
		PoiItemizedTourOverlay aPins = overlays(aMapView, PoiItemizedTourOverlay.class).get(0);
		assertEquals(4, aPins.size());
		assertEquals(7, overlays(aMapView, RoutePathOverlay.class).get(0).getNumberOfPoints());

		ListView aList = (ListView) aTour.findViewById(android.R.id.list);
		// Row 4 holds the stop Stone Bridge, and selecting it moves the centre to within 200
		// millionths of a degree of its latitude.
		aList.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stone Bridge", ((TravelItem) aList.getItemAtPosition(4)).getHeadline());
		assertEquals(52524800, aMapView.getMapCenter().getLatitudeE6(), 200);
		// The pin at index 2 now uses f_pinn_3.
		assertEquals(R.drawable.f_pinn_3, shadowOf(aPins.getItem(2).getMarker(0)).getCreatedFromResId());
	}

	/**
	 * Two taps draw a line, and the screen shows its length in metres.
	 */
	@Test
	public void theDistanceScreenMeasuresTheLineBetweenTwoTaps() throws Exception {
		Activity aMeasure = openFromTheMoreMenu("Measure a distance");
		assertEquals(MessungActivityOffline.class, aMeasure.getClass());
		TmMapView aMapView = mapView(aMeasure);
		assertEquals(TILE_COLOR, centreTileColor(aMapView));

		aMapView.getController().setZoom(16);
		// The two points differ by 0.0025 degrees of latitude and 0.0013 of longitude at about
		// 52.5 degrees north.
		tap(aMapView, new GeoPoint(52525900, 13369600));
		tap(aMapView, new GeoPoint(52523400, 13370900));
		// 278 m to the south and 88 m to the east
		String aText = ((TextView) aMeasure.findViewById(R.id.distance_text)).getText().toString();
		// Only the digits are kept, so "291 m" reads as 291.
		int aMetres = Integer.parseInt(aText.replaceAll("[^0-9]", ""));
		// The straight line is the square root of 278 squared plus 88 squared, about 292 m; the
		// range allows for rounding of the tap positions.
		assertTrue(aText, aMetres >= 287 && aMetres <= 296);
		// The route overlay holds exactly the two tapped points.
		assertEquals(2, overlays(aMapView, RoutePathOverlay.class).get(0).getNumberOfPoints());
	}

	/**
	 * Without the tile marker file, the offline map renders the guide's mapsforge map file instead
	 * of raster tiles.
	 */
	@Test
	public void withoutDownloadedTilesTheMapsforgeMapFileIsRendered() throws Exception {
		StartTest.startToTheStartScreen();
		// a guide whose offline map is a vector map has no tile package
		contentFile("offmaps_tiles.tlc").delete();
		File aMapFile = new File(mapDir(), "android_map_demo_guide.map");
		aMapFile.getParentFile().mkdirs();
		FileOutputStream aOut = new FileOutputStream(aMapFile);
		// The file holds only this text, and the assert below needs only a drawn centre that is
		// neither empty nor the tile colour.
		aOut.write("mapsforge binary OSM".getBytes("US-ASCII"));
		aOut.close();

		Activity aMap = PoiMapTest.openMap(PoiMapTest.mapOf(new String[] { "sights" }, null).setClass(
				RuntimeEnvironment.getApplication(), PoiMapActivityOffline.class));
		TmMapView aMapView = mapView(aMap);
		// The tile source is the mapsforge one, since offmaps_tiles.tlc was deleted.
		assertTrue(aMapView.getTileProvider().getTileSource() instanceof MapsforgeOSMTileSource);
		int aLand = centreTileColor(aMapView);
		assertTrue(aLand != 0 && aLand != TILE_COLOR);
	}

	/**
	 * The zoom range comes from the item typed "1" in isOffmap, and the map starts at its lowest
	 * level.
	 */
	@Test
	public void theZoomRangeIsThatOfTheLoadedOfflineMapInIsOffmap() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		// Two maps, of which the second, 13 to 15, is the loaded one.
		isOffmap("12#16", "13#15");
		TmMapView aMapView = mapView(PoiMapTest.openMap(PoiMapTest.mapOf(new String[] { "sights" }, null).setClass(
				RuntimeEnvironment.getApplication(), PoiMapActivityOffline.class)));
		TileSourceOff aTiles = (TileSourceOff) aMapView.getTileProvider().getTileSource();
		assertEquals(Arrays.asList(13, 15), Arrays.asList(aTiles.getMinimumZoomLevel(), aTiles.getMaximumZoomLevel()));
		// The view takes the source's range and starts at 13, its minimum.
		assertEquals(Arrays.asList(13, 15, 13), Arrays.asList(aMapView.getMinZoomLevel(), aMapView.getMaxZoomLevel(),
				aMapView.getZoomLevel()));

		// With a third map loaded, the measuring screen follows it and runs from 14 to 16.
		isOffmap("12#16", "13#15", "14#16");
		aMapView = mapView(StartTest.open(new Intent(RuntimeEnvironment.getApplication(), MessungActivityOffline.class)));
		assertEquals(Arrays.asList(14, 16, 14), Arrays.asList(aMapView.getMinZoomLevel(), aMapView.getMaxZoomLevel(),
				aMapView.getZoomLevel()));
	}

	/**
	 * Builds the intent for an offline tour of the given stops: a source typed menu_screen_tour
	 * and a content with an empty intro item and the stops.
	 */
	static Intent tour(TravelItem... pStops) {
		TravelItem aSource = new TravelItem();
		aSource.setScreentype(ScreenType.menu_screen_tour.name());
		TravelContent aContent = new TravelContent();
		aContent.setIntroItem(new TravelItem());
		// The stops are copied into an ArrayList, which can grow and shrink where Arrays.asList
		// cannot.
		aContent.setTravelItems(new ArrayList<TravelItem>(Arrays.asList(pStops)));
		DisplayContext aDisplayContext = new DisplayContext(aSource);
		aDisplayContext.setItems(aContent);
		return new Intent(RuntimeEnvironment.getApplication(), TourActivityOffline.class).putExtra("tlc.title", "Tour")
				.putExtra("tlc.displaycontext", aDisplayContext);
	}

	/**
	 * Items and tour stops without a position leave the offline maps working: the map shows the
	 * guide's position, and the tour moves past the stop.
	 */
	@Test
	public void placesWithoutAPositionLeaveTheMapsWorking() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		// the map of an item without a position shows the guide's position
		TravelItem aItem = new TravelItem();
		aItem.setHeadline("Tea break");
		Activity aMap = PoiMapTest.openMap(new Intent(RuntimeEnvironment.getApplication(), PoiMapActivityOffline.class)
				.putExtra("tlc.travelitem", aItem));
		// 52525860 is also the latitude NearMeMapTest sees after the city location.
		assertEquals(52525860, mapView(aMap).getMapCenter().getLatitudeE6(), 200);

		// the tour moves the map past a stop without a position
		Activity aTour = PoiMapTest.openMap(tour(TourTest.stop("1", "Gate", 52.52), TourTest.stop("2", "Tea break", null),
				TourTest.stop("3", "Bridge", 52.53)));
		ListView aList = (ListView) aTour.findViewById(android.R.id.list);
		TmMapView aMapView = mapView(aTour);
		// Only Gate and Bridge have a position, so item 1 of the tour overlay is Bridge.
		PoiItemizedTourOverlay aPins = overlays(aMapView, PoiItemizedTourOverlay.class).get(0);
		aList.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 4 centres the map on Bridge at 52.53.
		assertEquals(52530000, aMapView.getMapCenter().getLatitudeE6(), 200);
		// The pin of the selected stop uses f_pinn_3; moving back to row 0 returns it to pinn_3
		// and the centre to Gate at 52.52.
		assertEquals(R.drawable.f_pinn_3, shadowOf(aPins.getItem(1).getMarker(0)).getCreatedFromResId());
		aList.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(52520000, aMapView.getMapCenter().getLatitudeE6(), 200);
		assertEquals(R.drawable.pinn_3, shadowOf(aPins.getItem(1).getMarker(0)).getCreatedFromResId());

		// a tour of one stop
		aTour = PoiMapTest.openMap(tour(TourTest.stop("1", "Gate", 52.52)));
		// A tour of one stop still gives a list of two rows.
		assertEquals(2, ((ListView) aTour.findViewById(android.R.id.list)).getCount());
	}

	/**
	 * Places with no pin of their own still appear, with the default marker, in a near-me group,
	 * as a single place and as a tour stop.
	 */
	@Test
	public void placesWithoutAPinOfTheirOwnShowTheDefaultMarker() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		// a near-me group
		Activity aMap = PoiMapTest.openMap(NearMeMapTest.nearMeMap("lage%lage.png").setClass(RuntimeEnvironment.getApplication(),
				NearMeMapActivityOffline.class));
		assertTrue(titles(overlays(mapView(aMap), PoiItemizedOverlay.class).get(0)).contains("Demo City"));
		// a place of no guide file whose number has no pin, and a tour stop of that number
		aMap = PoiMapTest.openMap(new Intent(RuntimeEnvironment.getApplication(), PoiMapActivityOffline.class)
				.putExtra("tlc.travelitem", TourTest.stop("12", "Tea break", 52.52)));
		// The single place is numbered 12, for which the guide has no pin, yet it gets an overlay
		// with its title.
		assertEquals(Arrays.asList("Tea break"), titles(overlays(mapView(aMap), PoiItemizedOverlay.class).get(0)));
		Activity aTour = PoiMapTest.openMap(tour(TourTest.stop("12", "Gate", 52.52)));
		// The tour overlay also gets one item for that stop.
		assertEquals(1, overlays(mapView(aTour), PoiItemizedTourOverlay.class).get(0).size());
	}

	/**
	 * The offline near-me map goes to the user's location only when that location lies inside the
	 * map's bounds, and otherwise stays on its places.
	 */
	@Test
	public void theNearMeMapGoesToTheUserOnlyInsideTheBoundsOfTheMap() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		Activity aMap = PoiMapTest.openMap(NearMeMapTest.nearMeMap("sights%sights.png").setClass(RuntimeEnvironment.getApplication(),
				NearMeMapActivityOffline.class));
		TmMapView aMapView = mapView(aMap);
		IGeoPoint aFirstPin = overlays(aMapView, PoiItemizedOverlay.class).get(0).getItem(0).getPoint();

		// the bounds of this map lie around 1.4, 103.8; outside them it stays on the places
		shadowOf(AroundRadiusTest.locationManager()).simulateLocation(AroundRadiusTest.at(AroundRadiusTest.CITY));
		shadowOf(Looper.getMainLooper()).idle();
		// Menu item 1 asks the map to go to the user.
		shadowOf(aMap).clickMenuItem(1);
		settle(aMapView);
		// The city location lies outside the bounds, so the centre stays at the first pin.
		assertEquals(aFirstPin.getLatitudeE6(), aMapView.getMapCenter().getLatitudeE6(), 200);

		shadowOf(AroundRadiusTest.locationManager()).simulateLocation(AroundRadiusTest.at(new double[] { 1.3, 103.8 }));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(aMap).clickMenuItem(1);
		settle(aMapView);
		// A location at 1.3, 103.8 lies inside them, so the centre moves to 1300000.
		assertEquals(1300000, aMapView.getMapCenter().getLatitudeE6(), 200);
	}

	/**
	 * A tour whose content cannot be read opens with the content_none text in its progress view.
	 */
	@Test
	public void aTourWhoseContentCannotBeReadShowsNoContent() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		TravelItem aTour = new TravelItem();
		aTour.setHeadline("Lost tour");
		aTour.setScreentype(ScreenType.menu_screen_tour.name());
		aTour.setContent("tour_gone");
		// DisplayController picks the tour screen from the item's screen type.
		Activity aScreen = PoiMapTest.openMap(DisplayController.handle(RuntimeEnvironment.getApplication(), aTour));
		assertEquals(aScreen.getString(R.string.content_none), ((TextView) aScreen.findViewById(R.id.progresstext)).getText().toString());
	}

	/**
	 * The tour's location overlay turns its compass off on pause and back on at resume.
	 */
	@Test
	public void theTourStopsItsCompassWhilePaused() throws Exception {
		StartTest.startToTheStartScreen();
		downloadTiles();
		ActivityController<TourActivityOffline> aController = Robolectric.buildActivity(TourActivityOffline.class,
				tour(TourTest.stop("1", "Gate", 52.52))).setup();
		// Waits for the loader so the overlays exist before they are read.
		PoiMapTest.waitForTheLoader();
		MyLocationOverlay aMyLocation = overlays(mapView(aController.get()), MyLocationOverlay.class).get(0);
		aController.pause();
		assertFalse(aMyLocation.isCompassEnabled());
		aController.resume();
		assertTrue(aMyLocation.isCompassEnabled());
	}
}

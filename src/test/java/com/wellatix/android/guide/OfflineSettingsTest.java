/*
 * Drives the offline map settings under Robolectric, starting from the start grid. Each test opens
 * the settings through the More menu, taps download, the switch or delete, and then checks files
 * on external storage and in the guide's demo_guide folder, or which map screen the More menu's
 * Map row opens. The helpers build on each other: openTheSettings comes first, then download,
 * toggle or delete, and downloadTheTiles combines opening, downloading and confirming. The tile or
 * the Mapsforge screen opens depending on whether offmaps_tiles.tlc exists, so tests that need
 * Mapsforge delete that file before opening the settings.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ReplacementServer;

/**
 * Offline maps: the settings screen behind the More menu's "Offline maps", which is the tile screen
 * while the guide holds offmaps_tiles.tlc and the Mapsforge screen otherwise; the downloads from
 * the replacement server (stubs/server/data/maps), the switch and the delete.
 */
@RunWith(AppTestRunner.class)
public class OfflineSettingsTest {

	/**
	 * Tile path relative to the osmdroid tiles folder. The same path names the source under the
	 * server's tiles folder, and the local copy carries an extra .tile suffix, as the first test
	 * checks.
	 */
	private static final String TILE = "Mapnik/14/8800/5372.png";

	/**
	 * Gives each test its own folder. Only the short-map test writes into it and serves from it;
	 * the other tests leave it unused.
	 */
	@Rule
	public ServerFolder mServer = new ServerFolder();

	/** Opens the offline map settings from the More menu; the router finishes on its way. */
	private static Activity openTheSettings(Activity pGrid) throws InterruptedException {
		// The grid's start8 view leads to a TravelMenuActivity, and its rows are picked by their
		// visible label.
		TravelMenuActivity aMore = WatchlistTest.tap(pGrid, pGrid.findViewById(R.id.start8));
		Activity aRouter = StartTest.open(WatchlistTest.tapRow(aMore, "Offline maps"));
		// The Offline maps row opens a routing screen that must finish itself; the screen it
		// starts next is the actual settings screen, which is returned.
		assertTrue(aRouter.isFinishing());
		return StartTest.open(shadowOf(aRouter).getNextStartedActivity());
	}

	/** Taps the download button and returns the dialog that ends the download. */
	private static AlertDialog download(Activity pSettings) throws InterruptedException {
		pSettings.findViewById(R.id.offlinemap_download_1).performClick();
		// The dialog that appears after the tap carries either the success text or the error text,
		// and the tests read it to tell the two apart.
		return UpdateTest.awaitDialog(pSettings, 10);
	}

	/**
	 * Clicks the positive button, then idles so that whatever the click set off has run before the
	 * caller checks state.
	 */
	private static void ok(AlertDialog pDialog) {
		pDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WatchlistTest.idle();
	}

	/** From the grid: opens the tile settings and downloads the tile map. */
	private static Activity downloadTheTiles(Activity pGrid) throws InterruptedException {
		Activity aSettings = openTheSettings(pGrid);
		// The guide as started holds offmaps_tiles.tlc, so the router must choose the tile screen
		// here.
		assertEquals(OfflineTileSettingsActivity.class, aSettings.getClass());
		AlertDialog aLoaded = download(aSettings);
		// Checks for the success message before confirming, so a download that fails stops the
		// test at this point instead of in a later file check.
		assertEquals(aSettings.getString(R.string.offlinemaps_loaded), UpdateTest.message(aLoaded));
		ok(aLoaded);
		return aSettings;
	}

	/** Taps the switch and returns whether the screen closed. */
	private static boolean toggle(Activity pSettings) {
		// Returns isFinishing rather than the button state because every use expects the screen to
		// close after a switch.
		pSettings.findViewById(R.id.offline_togglebutton).performClick();
		WatchlistTest.idle();
		return pSettings.isFinishing();
	}

	/** Taps delete, confirms, and returns whether the screen closed within 5 s. */
	private static boolean delete(Activity pSettings) throws InterruptedException {
		((ViewGroup) pSettings.findViewById(R.id.maps_exists)).getChildAt(1).performClick();
		// The tap on the second child of maps_exists, the delete control, opens a confirmation
		// dialog, which is awaited here with a bound of 2.
		AlertDialog aConfirm = UpdateTest.awaitDialog(pSettings, 2);
		assertEquals(pSettings.getString(R.string.offlinemaps_delete_map_confirm), UpdateTest.message(aConfirm));
		ok(aConfirm);
		// The screen closes after the delete has done its work, so this polls up to 100 times with
		// 50 ms sleeps (about 5 s), idling each round, and stops as soon as it is finishing.
		for (int i = 0; i < 100 && !pSettings.isFinishing(); i++) {
			Thread.sleep(50);
			WatchlistTest.idle();
		}
		return pSettings.isFinishing();
	}

	/** The screen that the More menu's "Map" opens. */
	private static String mapScreen(Activity pGrid) throws InterruptedException {
		// Returns the class name from the intent that the Map row would start, without opening
		// that screen, so tests can see which map screen the switch selected.
		return WatchlistTest.tapRow(WatchlistTest.tap(pGrid, pGrid.findViewById(R.id.start8)), "Map").getComponent().getClassName();
	}

	/**
	 * For example, guideFile("isOffmap") is filesDir/demo_guide/isOffmap.
	 */
	private static File guideFile(String pName) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo_guide/" + pName);
	}

	/**
	 * Source files of the replacement server's data, under its maps subfolder.
	 */
	private static File serverFile(String pPath) {
		return new File(ReplacementServer.dataDir(), "maps/" + pPath);
	}

	@Test
	public void theTileMapIsDownloadedUnpackedAndSwitchedOn() throws Exception {
		Activity aSettings = downloadTheTiles(StartTest.startToTheStartScreen());
		// Byte equality with the server's tile shows the archive was unpacked unchanged into
		// osmdroid/tiles, and the absent zip shows the archive is not left behind.
		File aOsmdroid = new File(Environment.getExternalStorageDirectory(), "osmdroid");
		assertArrayEquals(Files.readAllBytes(serverFile("tiles/demo_guide/android_demo_guide/" + TILE).toPath()),
				Files.readAllBytes(new File(aOsmdroid, "tiles/" + TILE + ".tile").toPath()));
		assertFalse(new File(aOsmdroid, "android_offmaps_demo_guide.zip").exists());
		assertTrue(((ToggleButton) aSettings.findViewById(R.id.offline_togglebutton)).isChecked());
		assertTrue(guideFile("isOffmap").exists());
	}

	@Test
	public void theMapsforgeMapIsDownloadedForAGuideWithoutTiles() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Deleting the tile catalogue makes the router choose the Mapsforge screen; assertTrue
		// also proves the file existed.
		assertTrue(guideFile("offmaps_tiles.tlc").delete());
		Activity aSettings = openTheSettings(aGrid);
		assertEquals(OfflineVectorMapsforgeSettingsActivity.class, aSettings.getClass());
		AlertDialog aLoaded = download(aSettings);
		assertEquals(aSettings.getString(R.string.offlinemaps_loaded), UpdateTest.message(aLoaded));
		ok(aLoaded);
		// The Mapsforge folder name comes from the map_dir string resource, so it is read through
		// the screen rather than written out here.
		File aMaps = new File(Environment.getExternalStorageDirectory(), aSettings.getString(R.string.map_dir));
		assertArrayEquals(Files.readAllBytes(serverFile("mapsforge/demo_guide/android_map_demo_guide/android_map_demo_guide.map").toPath()),
				Files.readAllBytes(new File(aMaps, "android_map_demo_guide.map").toPath()));
		assertFalse(new File(aMaps, "android_map_demo_guide.zip").exists());
		assertTrue(guideFile("isOffmap").exists());
	}

	@Test
	public void theSwitchTurnsTheOfflineMapScreensOffAndOn() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The first toggle switches off the freshly downloaded tile map and closes the screen,
		// after which Map opens the online PoiMapActivity.
		assertTrue(toggle(downloadTheTiles(aGrid)));
		assertEquals(PoiMapActivity.class.getName(), mapScreen(aGrid));

		Activity aSettings = openTheSettings(aGrid);
		// The map is still present (maps_exists visible), so toggling again switches it back on
		// and Map opens PoiMapActivityOffline.
		assertEquals(View.VISIBLE, aSettings.findViewById(R.id.maps_exists).getVisibility());
		assertTrue(toggle(aSettings));
		assertEquals(PoiMapActivityOffline.class.getName(), mapScreen(aGrid));
	}

	@Test
	public void deletingRemovesTheTilesAndTheSwitchAndOffersTheDownloadAgain() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The delete removes the Mapnik tile folder and the isOffmap marker, and a reopened screen
		// shows the download button again.
		assertTrue(delete(downloadTheTiles(aGrid)));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Mapnik").exists());
		assertFalse(guideFile("isOffmap").exists());
		assertEquals(View.VISIBLE, openTheSettings(aGrid).findViewById(R.id.offlinemap_download_1).getVisibility());
	}

	@Test
	public void deletingAfterSwitchingOffAlsoClosesTheScreen() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		assertTrue(toggle(downloadTheTiles(aGrid)));
		// The map was switched off before the delete, and the confirmed delete still closes the
		// screen and removes the tiles.
		assertTrue(delete(openTheSettings(aGrid)));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Mapnik").exists());
	}

	@Test
	public void aMapShorterThan1000BytesOrNoneEndsInF6AndSwitchesNothingOn() throws Exception {
		// Replaces the server's tile with 3 bytes under the rule's folder before serving from it;
		// the test name puts the limit for a usable map at 1000 bytes.
		File aTile = new File(mServer.getRoot(), "stubs/server/data/maps/tiles/demo_guide/android_demo_guide/" + TILE);
		aTile.getParentFile().mkdirs();
		Files.write(aTile.toPath(), new byte[] { 1, 2, 3 });
		mServer.serveFromHere();
		Activity aGrid = StartTest.startToTheStartScreen();

		Activity aTiles = openTheSettings(aGrid);
		AlertDialog aShort = download(aTiles);
		// The expected text is a literal rather than a resource; after it is confirmed, the switch
		// must stay off.
		assertEquals("Technischer Fehler F6", UpdateTest.message(aShort));
		ok(aShort);
		assertFalse(((ToggleButton) aTiles.findViewById(R.id.offline_togglebutton)).isChecked());

		// With the catalogue gone the Mapsforge screen opens, but the served folder was given only
		// the tile, so this download fails as well and no isOffmap marker appears.
		assertTrue(guideFile("offmaps_tiles.tlc").delete());
		Activity aMapsforge = openTheSettings(aGrid);
		AlertDialog aNone = download(aMapsforge);
		assertEquals("Technischer Fehler F6", UpdateTest.message(aNone));
		ok(aNone);
		assertFalse(guideFile("isOffmap").exists());
	}

	@Test
	public void aZipEntryOutsideTheMapFolderIsRefused() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Forces the Mapsforge screen and leaves a zip in the map folder whose only entry,
		// ../escaped.map, points one level above the folder; 2000 bytes keeps it over the
		// 1000-byte size the short-map test uses.
		assertTrue(guideFile("offmaps_tiles.tlc").delete());
		File aMaps = new File(Environment.getExternalStorageDirectory(), aGrid.getString(R.string.map_dir));
		aMaps.mkdirs();
		try (ZipOutputStream aZip = new ZipOutputStream(new FileOutputStream(new File(aMaps, "android_map_demo_guide.zip")))) {
			aZip.putNextEntry(new ZipEntry("../escaped.map"));
			aZip.write(new byte[2000]);
		}
		AlertDialog aError = download(openTheSettings(aGrid));
		assertEquals("Technischer Fehler F6", UpdateTest.message(aError));
		// The download ends in the technical error, and no file appears one level above the map
		// folder, at the entry's target.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped.map").exists());
	}
}

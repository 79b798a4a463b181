/*
 * Tests the other-guides list and guide downloads under Robolectric against the replacement
 * server. The helpers open the list from the grid, download Lakeside from its detail screen, and
 * follow the splash restart that a guide change starts until the grid is reached. Tests then read
 * the stored content code and destination name through TTG_App.loadProp and look for guide files
 * in the app's files folder. The error tests check that a failed download shows the technical
 * error F6 and leaves demo_guide as the current guide.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellatix.android.guide.gttg.DestinationDetailActivity;
import com.wellatix.android.guide.gttg.DestinationInputActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import server.ReplacementServer;

/**
 * The other guides: the list of the guides of R.raw.destination, the download of the second guide
 * from the replacement server (its folder stubs/server/data/guides/lakeside) and the switch between
 * downloaded guides.
 */
@RunWith(AppTestRunner.class)
public class OtherGuidesTest {

	@Before
	public void setUp() {
		// Every test talks to the server, and checkActivities(true) makes Robolectric refuse to
		// start activities the manifest does not declare, so a wrong target fails at once.
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Taps the grid's "Other guides" tile. */
	static OtherTravelGuidesActivity openTheOtherGuides(Activity pGrid) throws InterruptedException {
		// start11 is the grid view that opens the other-guides list.
		return WatchlistTest.tap(pGrid, pGrid.findViewById(R.id.start11));
	}

	/** Follows the splash restart of pIntent to the grid. */
	static Activity restart(Intent pIntent) {
		// A guide change restarts the app through SplashActivity; this guards that the given
		// intent really is that restart.
		assertEquals(SplashActivity.class.getName(), pIntent.getComponent().getClassName());
		Activity aScreen = StartTest.open(pIntent);
		Intent aNext;
		// Opens each screen that the previous one started, until one starts nothing, and returns
		// that last screen, which is the grid.
		while ((aNext = shadowOf(aScreen).getNextStartedActivity()) != null)
			aScreen = StartTest.open(aNext);
		return aScreen;
	}

	/** From the grid: opens Lakeside's detail, loads it and follows the restart into it. */
	static Activity downloadLakeside(Activity pGrid) throws InterruptedException {
		// Lakeside's row opens its detail screen, whose website footer button starts the download.
		Activity aDetail = StartTest.open(WatchlistTest.tapRow(openTheOtherGuides(pGrid), "Lakeside"));
		assertEquals(DestinationDetailActivity.class, aDetail.getClass());
		aDetail.findViewById(R.id.contentdetailfooterwebsite).performClick();
		// The OK on the loaded dialog makes the detail screen start the restart, which is then
		// followed to the grid.
		AlertDialog aLoaded = UpdateTest.awaitDialog(aDetail, 10);
		assertEquals(aDetail.getString(R.string.travel_content_loaded), UpdateTest.message(aLoaded));
		aLoaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WatchlistTest.idle();
		return restart(shadowOf(aDetail).getNextStartedActivity());
	}

	@Test
	public void theListShowsTheDownloadedGuideFirstUnderItsHeader() throws Exception {
		OtherTravelGuidesActivity aList = openTheOtherGuides(StartTest.startToTheStartScreen());
		// The demo guide is listed first under the downloaded header, and the server's other guide
		// follows under More guides.
		assertEquals(Arrays.asList("Downloaded guides", "Demo City", "More guides", "Lakeside"),
				WatchlistTest.headlines(aList.getListView()));
	}

	@Test
	public void theSecondGuideIsDownloadedAndTheAppStartsInIt() throws Exception {
		Activity aGrid = downloadLakeside(StartTest.startToTheStartScreen());
		// PROP_CONTENTCODE names the current guide, and sights.tlc in the lakeside folder shows
		// the guide's files were written.
		assertEquals("lakeside", TTG_App.loadProp(aGrid, TTG_App.PROP_CONTENTCODE));
		assertTrue(new File(aGrid.getFilesDir(), "lakeside/sights.tlc").exists());
		// start1 opens the sights list, which now holds Lakeside's places instead of the demo
		// guide's.
		TravelMenuActivity aSights = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start1));
		assertEquals(Arrays.asList("Boat Pier", "Lake Chapel"), WatchlistTest.headlines(aSights.getListView()));
	}

	@Test
	public void aTapOnTheFirstGuideSwitchesBack() throws Exception {
		Activity aLakeside = downloadLakeside(StartTest.startToTheStartScreen());
		// A tap on the already downloaded Demo City row yields a splash restart directly, with no
		// download.
		Activity aGrid = restart(WatchlistTest.tapRow(openTheOtherGuides(aLakeside), "Demo City"));
		assertEquals("demo_guide", TTG_App.loadProp(aGrid, TTG_App.PROP_CONTENTCODE));
		assertEquals("Demo City", TTG_App.loadProp(aGrid, TTG_App.PROP_DEST_NAME));
	}

	@Test
	public void theChangeScreensListShowsTheGuidesOfTheServer() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		Activity aChange = StartTest.open(WatchlistTest.tapRow(WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8)), "Change destination"));
		File aList = new File(aChange.getFilesDir(), "otherDestinations.tlc");
		// Waits up to 100 times 50 ms for otherDestinations.tlc in the files folder to have
		// content before the list is opened.
		for (int i = 0; i < 100 && aList.length() == 0; i++)
			Thread.sleep(50);
		// The destinationchange_list view opens the server's guide list, in which only Lakeside
		// appears as a headline.
		OtherTravelGuidesActivity aGuides = WatchlistTest.tap(aChange, aChange.findViewById(R.id.destinationchange_list));
		assertEquals(Arrays.asList("Lakeside"), WatchlistTest.headlines(aGuides.getListView()));
		// "cat" inside a word is not the key cat=
		assertEquals("Lakeside Vacation", ((TravelItem) aGuides.getListView().getItemAtPosition(aGuides.getListView().getCount() - 1)).getCat());
	}

	@Test
	public void aGuideCodeTypedInOpensTheGuidesDownload() throws Exception {
		// Opens the code input directly; submitting the code lakeside must lead to Lakeside's
		// detail screen, with the guide passed as the tlc.travelitem extra.
		Activity aInput = StartTest.open(new Intent(StartTest.startToTheStartScreen(), DestinationInputActivity.class));
		Intent aDetail = HotelTest.submitCode(aInput, "lakeside");
		assertEquals(DestinationDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Lakeside", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void aFileOfTheGuideThatCannotBeWrittenEndsInTheTechnicalError() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// A directory at the path of lakeside/sights.tlc keeps that file from being written, so
		// the download must fail with F6 and leave demo_guide current.
		new File(aGrid.getFilesDir(), "lakeside/sights.tlc").mkdirs();
		Activity aDetail = StartTest.open(WatchlistTest.tapRow(openTheOtherGuides(aGrid), "Lakeside"));
		aDetail.findViewById(R.id.contentdetailfooterwebsite).performClick();
		assertEquals("Technischer Fehler F6", UpdateTest.message(UpdateTest.awaitDialog(aDetail, 10)));
		assertEquals("demo_guide", TTG_App.loadProp(aDetail, TTG_App.PROP_CONTENTCODE));
	}

	@Test
	public void aGuideTheServerDoesNotHoldEndsInTheTechnicalErrorAndKeepsTheGuide() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Builds a guide in place whose code and content code the server holds nothing for.
		TravelItem aGuide = new TravelItem();
		aGuide.setHeadline("Nowhere");
		aGuide.setCat("Nowhere");
		aGuide.setCode("nowhere");
		aGuide.setContentcodes(new String[] { "nowhere" });
		aGuide.setWebsite("http://guide.example/nowhere");
		Activity aDetail = StartTest.open(new Intent(aGrid, DestinationDetailActivity.class).putExtra("tlc.travelitem", aGuide));
		aDetail.findViewById(R.id.contentdetailfooterwebsite).performClick();
		AlertDialog aError = UpdateTest.awaitDialog(aDetail, 10);
		assertEquals("Technischer Fehler F6", UpdateTest.message(aError));
		// Confirming the error still leads to a restart, and following that restart shows
		// demo_guide is kept.
		aError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WatchlistTest.idle();
		assertEquals("demo_guide", TTG_App.loadProp(restart(shadowOf(aDetail).getNextStartedActivity()), TTG_App.PROP_CONTENTCODE));
	}
}

package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.wellatix.android.guide.gttg.InternalUpdateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Content updates: the check on the grid's resume and the update screen of the More menu, against
 * the replacement server, which holds content version 1 of the demo guide unless a test gives it a
 * newer one.
 */
@RunWith(AppTestRunner.class)
public class UpdateTest {

	@Rule
	public ServerFolder mServer = new ServerFolder();

	/**
	 * Lets the server hold content version 2 of the demo guide, offered with pStatus; with pNewSight
	 * its files hold the guide's sights.tlc with that item added, without it the server has no files
	 * to send.
	 */
	private void serverHolds(String pStatus, String pNewSight) throws Exception {
		File aUpdate = new File(mServer.getRoot(), "stubs/server/data/updates/demo_guide");
		aUpdate.mkdirs();
		Files.write(new File(aUpdate, "content_version.tlc").toPath(),
				("headline=2\nstatus=" + pStatus + "\nNEXT=NEXT\n").getBytes(StandardCharsets.UTF_8));
		if (pNewSight != null) {
			String aSights = new String(Files.readAllBytes(new File(mServer.getBaseDir(), "src/main/content/demo_guide/sights.tlc").toPath()),
					StandardCharsets.UTF_8);
			new File(aUpdate, "files").mkdir();
			Files.write(new File(aUpdate, "files/sights.tlc").toPath(), (aSights + pNewSight).getBytes(StandardCharsets.UTF_8));
		}
		mServer.serveFromHere();
	}

	/** Opens the update screen from the More menu; the grid's own check is stopped, so only the screen asks. */
	static InternalUpdateActivity openTheUpdateScreen() throws InterruptedException {
		StartActivityGrid_Base aGrid = (StartActivityGrid_Base) StartTest.startToTheStartScreen();
		aGrid.updateThread.stopCheck();
		TravelMenuActivity aMore = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		return (InternalUpdateActivity) StartTest.open(WatchlistTest.tapRow(aMore, "Content update"));
	}

	/**
	 * Runs the main looper, for at most pSeconds, until pScreen shows a dialog other than a progress
	 * dialog; returns it, or null.
	 */
	static AlertDialog awaitDialog(Activity pScreen, int pSeconds) throws InterruptedException {
		for (int i = 0; i < pSeconds * 20; i++) {
			WatchlistTest.idle();
			for (Dialog aDialog : ShadowDialog.getShownDialogs()) {
				if (aDialog.isShowing() && aDialog instanceof AlertDialog && !(aDialog instanceof ProgressDialog)
						&& ((ContextWrapper) aDialog.getContext()).getBaseContext() == pScreen) {
					return (AlertDialog) aDialog;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	static String message(AlertDialog pDialog) {
		return shadowOf(pDialog).getMessage().toString();
	}

	/** Taps the check button of the update screen and returns the dialog that answers, null if none within 2 s. */
	static AlertDialog check(InternalUpdateActivity pScreen) throws InterruptedException {
		pScreen.findViewById(R.id.contentdetailfooterwebsite).performClick();
		return awaitDialog(pScreen, 2);
	}

	@Test
	public void theUpdateScreenSaysTheGuideIsUpToDate() throws Exception {
		InternalUpdateActivity aScreen = openTheUpdateScreen();
		assertEquals("The guide is up to date.", message(check(aScreen)));
	}

	@Test
	public void anUpdateOfferedOnTheGridIsDownloadedAndShowsInTheGuide() throws Exception {
		serverHolds("300", "headline=Harbour Lighthouse\ncat=Sights\ncode=21\nNEXT=NEXT\n");
		Activity aGrid = StartTest.startToTheStartScreen();
		AlertDialog aOffer = awaitDialog(aGrid, 10);
		assertEquals("Content version 2 is available.", message(aOffer));
		aOffer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog aDone = awaitDialog(aGrid, 10);
		assertEquals("Content version 2 is installed.", message(aDone));
		aDone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WatchlistTest.idle();
		Intent aRestart = shadowOf(aGrid).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), aRestart.getComponent().getClassName());

		Activity aNewGrid = StartTest.open(shadowOf(StartTest.open(aRestart)).getNextStartedActivity());
		TravelMenuActivity aSights = WatchlistTest.tap(aNewGrid, aNewGrid.findViewById(R.id.start1));
		assertTrue(WatchlistTest.headlines(aSights.getListView()).contains("Harbour Lighthouse"));
	}

	@Test
	public void eachStatusShowsItsOfferAndOthersNone() throws Exception {
		InternalUpdateActivity aScreen = openTheUpdateScreen();
		for (String aStatus : new String[] { "600", "500", "300", "400" }) {
			serverHolds(aStatus, null);
			AlertDialog aOffer = check(aScreen);
			assertEquals(aStatus, "Content version 2 is available.", message(aOffer));
			boolean aCancelable = aStatus.equals("600") || aStatus.equals("500");
			assertEquals(aStatus, aCancelable ? View.VISIBLE : View.GONE,
					aOffer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			aOffer.dismiss();
		}
		serverHolds("100", null);
		assertNull(check(aScreen));
	}

	@Test
	public void anUpdateWithoutFilesEndsInNoConnection() throws Exception {
		InternalUpdateActivity aScreen = openTheUpdateScreen();
		serverHolds("300", null);
		check(aScreen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(aScreen.getString(R.string.no_connection), message(awaitDialog(aScreen, 10)));
		assertEquals("headline=1\nNEXT=NEXT\n", new String(Files.readAllBytes(new File(aScreen.getFilesDir(),
				"demo_guide/content_version.tlc").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void anUpdateFileThatCannotBeWrittenEndsInNoConnection() throws Exception {
		InternalUpdateActivity aScreen = openTheUpdateScreen();
		serverHolds("300", "headline=Harbour Lighthouse\ncat=Sights\ncode=21\nNEXT=NEXT\n");
		File aSights = new File(aScreen.getFilesDir(), "demo_guide/sights.tlc");
		aSights.delete();
		aSights.mkdir();
		check(aScreen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(aScreen.getString(R.string.no_connection), message(awaitDialog(aScreen, 10)));
	}
}

/*
 * Tests push messages on the library grid. Opening the grid registers the device, and a later
 * start hands the registration id to the replacement server's push registry. Messages arrive
 * either as a start extra or as a DISPLAY_MESSAGE broadcast, and are shown in an alert dialog. The
 * app's own start screen alone registers nothing.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import server.PushHandler;
import server.ReplacementServer;

/** Push messages on the library grid: registration with the push registry, and messages shown. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Rule
	public TemporaryFolder mRegistry = new TemporaryFolder();

	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// Each test gets its own temporary registry folder; tearDown clears the property again.
		System.setProperty(PushHandler.REGISTRY_PROPERTY, mRegistry.getRoot().getPath());
		// a device with the Google services framework that push messages need
		PackageInfo aGsf = new PackageInfo();
		aGsf.packageName = "com.google.android.gsf";
		shadowOf(mApp.getPackageManager()).installPackage(aGsf);
		StartTest.startToTheStartScreen();
	}

	@After
	public void tearDown() {
		System.clearProperty(PushHandler.REGISTRY_PROPERTY);
	}

	/** Opens the library grid, with the extras of pExtras. */
	private void openLibraryGrid(Intent pExtras) {
		// new Intent(pExtras) copies the given intent's extras, and the target is then set to the
		// library grid.
		StartTest.open(new Intent(pExtras).setClass(mApp, StartActivityGrid.class));
	}

	private void pushMessage(String pMessage) {
		mApp.sendBroadcast(new Intent("com.wellatix.android.guide.gcm.DISPLAY_MESSAGE").putExtra("message", pMessage));
		// Idling the main looper lets the broadcast receiver run and show its dialog before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theLibraryGridRegistersForPushWithTheServer() throws Exception {
		openLibraryGrid(new Intent());
		String aRegId = GCMRegistrar.getRegistrationId(mApp);
		assertFalse(aRegId.isEmpty());
		// the next start hands the registration id to the push registry
		openLibraryGrid(new Intent());
		// The registry may fill in only later, so it is polled up to 200 times 50 ms, about 10 s.
		for (int i = 0; i < 200 && PushHandler.devices().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList(aRegId), PushHandler.devices());
		assertEquals(aRegId, GCMRegistrar.getRegistrationId(mApp));
	}

	@Test
	public void aPushedMessageIsShownOnTheLibraryGrid() {
		openLibraryGrid(new Intent().putExtra("push_msg", "Museum night on Friday"));
		assertEquals("Museum night on Friday", shownMessage());
		pushMessage("Market closed today");
		assertEquals("Market closed today", shownMessage());
		assertEquals("Travelguide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theAppsOwnGridTurnsPushOff() throws Exception {
		// Only the app's own start screen has been opened, by setUp. So there is no registration
		// id, a pushed message shows no dialog, and the registry stays empty.
		assertEquals("", GCMRegistrar.getRegistrationId(mApp));
		pushMessage("Market closed today");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(PushHandler.devices().isEmpty());
	}
}

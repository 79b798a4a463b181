/*
 * Tests More-menu entries that leave the list. The website rows are expected to start a browser
 * view intent, and Language opens the locale settings. The in-app website has stop/reload, back
 * and forward buttons and an open-in-browser menu item. Booking reads the hotel code from the
 * guide's hotel.tlc into its URL. The rate row is expected to start the store page and finish.
 * more and tapMore each build a fresh start screen and More menu, so each call starts from a new
 * grid.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;

/** Web pages, the language settings and the rating, from the More menu. */
@RunWith(AppTestRunner.class)
public class WebTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	/** The More menu, opened from the start screen. */
	static TravelMenuActivity more() throws InterruptedException {
		Activity aGrid = StartTest.startToTheStartScreen();
		return WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8));
	}

	/** The intent that the More menu's row pHeadline starts. */
	static Intent tapMore(String pHeadline) throws InterruptedException {
		// A new menu each call, so tapRow's queued intent belongs only to this tap.
		return WatchlistTest.tapRow(more(), pHeadline);
	}

	@Test
	public void theWebEntriesOpenTheBrowserOrTheWebScreenAndLanguageTheSettings() throws Exception {
		TravelMenuActivity aMore = more();
		// Both entries are expected to start a view intent for the same address.
		for (String aEntry : new String[] { "Website", "Website in the browser" }) {
			Intent aBrowser = WatchlistTest.tapRow(aMore, aEntry);
			assertEquals(Intent.ACTION_VIEW, aBrowser.getAction());
			assertEquals("http://guide.example", aBrowser.getDataString());
		}
		assertEquals(Settings.ACTION_LOCALE_SETTINGS, WatchlistTest.tapRow(aMore, "Language").getAction());
	}

	@Test
	public void theWebsiteInTheAppShowsThePageWithItsButtons() throws Exception {
		Activity aWeb = StartTest.open(tapMore("Website in the app"));
		WebView aView = aWeb.findViewById(R.id.webview);
		ShadowWebView aShadow = shadowOf(aView);
		// The page loads with an empty hotel parameter when no hotel code is set.
		assertEquals("http://guide.example/?hotel=", aShadow.getLastLoadedUrl());

		// while the page loads the middle button stops it, once it is there the button reloads it
		aWeb.findViewById(R.id.stop_reload).performClick();
		// While the page still loads, the middle button stops it, so no reload is counted.
		assertEquals(0, aShadow.getReloadInvocations());
		// Calls the page-finished callback directly, which the test stands in for since nothing
		// loads a real page.
		aShadow.getWebViewClient().onPageFinished(aView, "http://guide.example");
		aWeb.findViewById(R.id.stop_reload).performClick();
		assertEquals(1, aShadow.getReloadInvocations());

		// a link opens in the screen, and back and forward move through the pages
		assertTrue(aShadow.getWebViewClient().shouldOverrideUrlLoading(aView, "http://guide.example/old-tower"));
		assertEquals("http://guide.example/old-tower", aShadow.getLastLoadedUrl());
		// Two pages are pushed onto the shadow's history so back and forward have entries to move
		// between. The calls are counted by the shadow.
		aShadow.pushEntryToHistory("http://guide.example");
		aShadow.pushEntryToHistory("http://guide.example/old-tower");
		aWeb.findViewById(R.id.back).performClick();
		assertEquals(1, aShadow.getGoBackInvocations());
		aWeb.findViewById(R.id.forward).performClick();
		assertEquals(1, aShadow.getGoForwardInvocations());

		shadowOf(aWeb).clickMenuItem(R.id.openInBrowser);
		Intent aBrowser = shadowOf(aWeb).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aBrowser.getAction());
		// The browser gets the screen's starting address, not the link last loaded.
		assertEquals("http://guide.example/?hotel=", aBrowser.getDataString());
	}

	@Test
	public void theBookingEntryOpensTheAppsOwnWebScreenWithTheHotelCodeButNotInTheBrowser() throws Exception {
		TravelMenuActivity aMore = more();
		// The hotel file is written into the guide folder before the tap, so the booking screen
		// finds code H42.
		Files.write(new File(aMore.getFilesDir(), "demo_guide/hotel.tlc").toPath(),
				"headline=Station Inn\ncode=H42\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));
		Activity aWeb = StartTest.open(WatchlistTest.tapRow(aMore, "Booking"));
		assertEquals(com.ixrezo.android.travelguide.WebActivity.class, aWeb.getClass());
		WebView aView = aWeb.findViewById(R.id.webview);
		// The in-app page carries the hotel code, while the browser intent two lines down gets the
		// address without it.
		assertEquals("http://booking.example/book?hotel=H42", shadowOf(aView).getLastLoadedUrl());
		shadowOf(aWeb).clickMenuItem(R.id.openInBrowser);
		assertEquals("http://booking.example/book?hotel=", shadowOf(aWeb).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateThisAppOpensTheAppsStorePage() throws Exception {
		Activity aRate = StartTest.open(tapMore("Rate this app"));
		Intent aStore = shadowOf(aRate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aStore.getAction());
		assertEquals("market://details?id=com.ixrezo.android.travelguide", aStore.getDataString());
		// The rate screen only forwards to the store and is expected to close itself.
		assertTrue(aRate.isFinishing());
	}

	@Test
	public void withoutAStoreAppRateThisAppJustCloses() throws Exception {
		Intent aRate = tapMore("Rate this app");
		// Turned on only after the menu has started the rate screen, so the check applies to the
		// store intent. With no store app resolvable, the screen is expected to start nothing and
		// just finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity aScreen = StartTest.open(aRate);
		assertNull(shadowOf(aScreen).getNextStartedActivity());
		assertTrue(aScreen.isFinishing());
	}
}

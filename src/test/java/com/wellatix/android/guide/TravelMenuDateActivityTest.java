/*
 * Tests the dated events menu in two ways: through the start screen's events tile against the demo
 * content, and opened directly on made-up items to check which items it lists. An event's date
 * here is two epoch-second values joined by '#', taken as the start and end of its window. An item
 * is expected to be listed only when its window holds the current time. An empty result is
 * expected to show the "no dated content" text.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.TravelMenuActivityTest.headlines;
import static com.wellatix.android.guide.TravelMenuActivityTest.item;
import static com.wellatix.android.guide.TravelMenuActivityTest.open;
import static com.wellatix.android.guide.TravelMenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class TravelMenuDateActivityTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// With activity checks on, Robolectric makes startActivity throw when no declared activity
		// resolves an intent, so a tap that starts an unknown screen fails the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/**
	 * Builds on the shared item helper and sets only the date string, which may be null or
	 * malformed to test rejection.
	 */
	private static TravelItem event(String pHeadline, String pDate) {
		TravelItem aItem = item(pHeadline);
		aItem.setEventdate(pDate);
		return aItem;
	}

	@Test
	public void theEventsTileListsOnlyTheEventsRunningNow() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The tap helper is typed to the base menu class, so the next line checks that the events
		// tile really starts the dated subclass.
		TravelMenuActivity aEvents = tap(aGrid, aGrid.findViewById(R.id.start5));
		assertEquals(TravelMenuDateActivity.class, aEvents.getClass());
		assertEquals("Events", aEvents.getTitle().toString());
		assertEquals("What is on in Demo City.", ((TextView) aEvents.findViewById(R.id.contentmaintext)).getText().toString());
		assertEquals(Arrays.asList("Summer Exhibition", "Market Days"), headlines(aEvents.getListView()));
	}

	@Test
	public void anEventIsListedOnlyWhileItsDateWindowHoldsNow() throws Exception {
		// Seconds, not milliseconds, to match the date strings. With aNow = 1000000, "Running"
		// gets "913600#1086400".
		long aNow = System.currentTimeMillis() / 1000;
		long aDay = 24 * 60 * 60;
		// Only "Running" holds now. "Ended" closed a day ago, "Coming" opens tomorrow, "Undated"
		// has no date, "One part" lacks the '#' end, and "Unreadable" has no numbers.
		TravelMenuActivity aEvents = open(TravelMenuDateActivity.class, "menu_screen_2_date",
				event("Running", (aNow - aDay) + "#" + (aNow + aDay)), event("Ended", (aNow - 2 * aDay) + "#" + (aNow - aDay)),
				event("Coming", (aNow + aDay) + "#" + (aNow + 2 * aDay)), event("Undated", null),
				event("One part", String.valueOf(aNow - aDay)), event("Unreadable", "next#week"));
		assertEquals(Collections.singletonList("Running"), headlines(aEvents.getListView()));

		// Neither item qualifies, so the list is empty and the progress text should carry the none
		// message.
		TravelMenuActivity aNone = open(TravelMenuDateActivity.class, "menu_screen_2_date",
				event("Ended", (aNow - 2 * aDay) + "#" + (aNow - aDay)), event("Undated", null));
		assertEquals(aNone.getString(R.string.content_date_none),
				((TextView) aNone.findViewById(R.id.progresstext)).getText().toString());
	}
}

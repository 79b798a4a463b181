/*
 * Tests full-text search and search suggestions. Queries are started the way the platform search
 * dialog would start them, as ACTION_SEARCH or ACTION_VIEW intents aimed at SearchActivity.
 * Results are read once the title shows the final count. Suggestions are read directly through the
 * content resolver from the suggest address. One test holds the SearchItems class lock, so a
 * second query arrives while the first search thread is blocked; it then checks that only the
 * newer results are shown.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class SearchTest {

	/**
	 * Suggestion address of the app's content provider; the path after it is the typed prefix.
	 */
	static final String SUGGEST = "content://wellatix.travelitems.expedia/search_suggest_query";

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// Started intents that no declared activity can take fail the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** The intent the search dialog sends for a query. */
	static Intent searchFor(String pQuery) {
		// Stands in for the platform search dialog, which delivers the query under
		// SearchManager.QUERY.
		return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(SearchManager.QUERY, pQuery);
	}

	/** Lets the search thread run until the title shows the final count (no trailing "..."). */
	static void waitForTheResults(Activity pScreen) throws InterruptedException {
		// Polls up to 250 times 20 ms, about 5 s. The title matches once it ends in a space and
		// digits, such as " 2", and not while it ends in "...". A timeout does not fail here; the
		// assertions that follow catch it.
		for (int i = 0; i < 250 && !pScreen.getTitle().toString().matches(".* \\d+"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<String> shownHeadlines(Activity pScreen) {
		ListView aList = (ListView) pScreen.findViewById(android.R.id.list);
		List<String> aHeadlines = new ArrayList<String>();
		for (int i = 0; i < aList.getAdapter().getCount(); i++) {
			// Each adapter item is taken to be a TravelItem.
			aHeadlines.add(((TravelItem) aList.getAdapter().getItem(i)).getHeadline());
		}
		return aHeadlines;
	}

	/** Taps row pPosition and returns the screen it starts. */
	static Intent tapRow(Activity pScreen, int pPosition) {
		ListView aList = (ListView) pScreen.findViewById(android.R.id.list);
		// performItemClick runs the row's click handler; idling lets queued work finish before the
		// started intent is read.
		aList.performItemClick(null, pPosition, pPosition);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(pScreen).getNextStartedActivity();
	}

	static List<String> suggestions(String pPath) {
		List<String> aHeadlines = new ArrayList<String>();
		// Try-with-resources closes the cursor; each row's first suggestion text gives one
		// headline.
		try (Cursor aCursor = resolver().query(Uri.parse(SUGGEST + pPath), null, null, null, null)) {
			while (aCursor.moveToNext()) {
				aHeadlines.add(aCursor.getString(aCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		}
		return aHeadlines;
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void aSearchListsTheMatchesOfEveryContentAndOpensOne() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		TextView aTile = (TextView) aGrid.findViewById(R.id.start7).findViewById(R.id.start_label);
		assertEquals("Search", aTile.getText().toString());
		aGrid.findViewById(R.id.start7).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the tile opens the platform's search dialog, not a screen of its own
		assertNull(shadowOf(aGrid).getNextStartedActivity());

		Activity aSearch = StartTest.open(searchFor("RIVER"));
		waitForTheResults(aSearch);

		assertEquals(Arrays.asList("City Museum", "Riverside Kitchen"), shownHeadlines(aSearch));
		// The title holds the search_results text formatted with the query, followed by the count.
		assertEquals(" " + aSearch.getString(R.string.search_results, "RIVER") + " 2", aSearch.getTitle().toString());
		Intent aDetail = tapRow(aSearch, 1);
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Riverside Kitchen", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The detail screen is titled after the search.
		assertEquals("Search", aDetail.getStringExtra("tlc.title"));
	}

	@Test
	public void aSuggestionOpensItsItemAtOnce() {
		StartTest.startToTheStartScreen();
		String aData;
		// "/Ma" is the prefix and limit=50 a query parameter; exactly one row comes back.
		try (Cursor aCursor = resolver().query(Uri.parse(SUGGEST + "/Ma?limit=50"), null, null, null, null)) {
			assertEquals(1, aCursor.getCount());
			aCursor.moveToFirst();
			assertEquals("Market Cafe", aCursor.getString(aCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			assertEquals("Restaurants", aCursor.getString(aCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
			// The suggestion's intent data is what the search dialog would hand back in the VIEW
			// intent below.
			aData = aCursor.getString(aCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		}

		// what the search dialog sends for a tapped suggestion (searchSuggestIntentAction VIEW)
		Activity aSearch = StartTest.open(new Intent(Intent.ACTION_VIEW, Uri.parse(aData))
				.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class));

		Intent aDetail = shadowOf(aSearch).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Market Cafe", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The search screen opens the item directly and finishes without showing a list.
		assertTrue(aSearch.isFinishing());
	}

	@Test
	public void aQueryWithoutMatchOffersANewSearch() throws Exception {
		StartTest.startToTheStartScreen();
		Activity aSearch = StartTest.open(searchFor("zeppelin"));
		waitForTheResults(aSearch);

		assertEquals(" " + aSearch.getString(R.string.search_results, "zeppelin") + " 0", aSearch.getTitle().toString());
		TextView aPrompt = (TextView) aSearch.findViewById(R.id.progresstext);
		assertEquals(aSearch.getString(R.string.search_notfound), aPrompt.getText().toString());
		// The not-found prompt is clickable, which offers a new search.
		assertTrue(aPrompt.hasOnClickListeners());
	}

	@Test
	public void aNewQueryShowsOnlyItsOwnResults() throws Exception {
		StartTest.startToTheStartScreen();
		ActivityController<SearchActivity> aController;
		// while the search index is busy, the first search is still running when the second comes
		synchronized (SearchItems.class) {
			aController = Robolectric.buildActivity(SearchActivity.class, searchFor("river")).setup();
			for (int i = 0; i < 500 && !aSearchWaits(); i++) {
				Thread.sleep(10);
			}
			aController.newIntent(searchFor("books"));
		}
		waitForTheResults(aController.get());

		// Only the second query's match is shown, with a count of 1.
		assertEquals(Arrays.asList("Corner Books"), shownHeadlines(aController.get()));
		assertTrue(aController.get().getTitle().toString().endsWith(" 1"));
	}

	static boolean aSearchWaits() {
		for (Thread aThread : Thread.getAllStackTraces().keySet()) {
			// BLOCKED means the thread is waiting for a monitor, which is what the search thread
			// does while the test holds the class lock.
			if (aThread.getName().equals("Searching") && aThread.getState() == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theSuggestionUrisAnswerLeadingMatchesOfHeadlinesOnly() {
		StartTest.startToTheStartScreen();
		// Suggestions match the start of headlines regardless of case: "/CITY" finds City Museum,
		// while "museum", which only occurs inside a headline, finds nothing.
		assertEquals(Arrays.asList("City Museum"), suggestions("/CITY"));
		assertEquals(Arrays.asList(), suggestions("/museum"));
		// An empty path returns at least these three headlines.
		assertTrue(suggestions("").containsAll(Arrays.asList("City Museum", "Corner Books", "Market Cafe")));

		// A shortcut query returns no cursor, even though the shortcut address has its own MIME
		// type.
		assertNull(resolver().query(Uri.parse("content://wellatix.travelitems.expedia/search_suggest_shortcut/1"), null, null, null, null));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver().getType(Uri.parse(SUGGEST + "/a")));
		assertEquals(SearchManager.SHORTCUT_MIME_TYPE, resolver().getType(Uri.parse("content://wellatix.travelitems.expedia/search_suggest_shortcut")));
		// Other paths, and a suggest path with two segments, are refused with
		// IllegalArgumentException, as is a query with a selection.
		for (String aRejected : new String[] { "content://wellatix.travelitems.expedia/items", SUGGEST + "/a/b" }) {
			try {
				resolver().query(Uri.parse(aRejected), null, null, null, null);
				fail(aRejected);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			resolver().query(Uri.parse(SUGGEST), null, "headline=?", new String[] { "x" }, null);
			fail("a selection");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aSuggestionOfNoItemOpensNothing() {
		StartTest.startToTheStartScreen();
		Activity aSearch = StartTest.open(new Intent(Intent.ACTION_VIEW, Uri.parse("no such place"))
				.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class));
		// A suggestion address that names no item starts no screen, and the search screen still
		// finishes.
		assertNull(shadowOf(aSearch).getNextStartedActivity());
		assertTrue(aSearch.isFinishing());
	}
}

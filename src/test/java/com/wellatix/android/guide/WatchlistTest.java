/*
 * Holds list-screen helpers used by the other screen tests, plus tests of the watchlist. The
 * helpers are idle, waitForTheList, tap, headlines and tapRow. tap clicks a view and runs the main
 * looper. It then opens the started intent and waits until that screen's list adapter is bound.
 * headlines and tapRow then read or click rows holding a TravelItem. The tests cover three paths.
 * The first adds an item from its detail screen, then opens it from the watchlist and deletes it
 * through the header's dialog. The second checks how WatchlistRepository stores entries in a tlc
 * file inside the current guide's folder. The third removes an entry by long press.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class WatchlistTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	static void idle() {
		// Runs the tasks queued on Robolectric's main looper, where background loaders post their
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, for at most 5 s, until the loader thread has bound the list. */
	static void waitForTheList(ListActivity pScreen) throws InterruptedException {
		// Polls 100 times at 50 ms, about 5 s. Sleeping gives the loader thread time, and idling
		// lets its posted result bind the adapter. If no adapter appears, the loop ends without
		// error and the caller's asserts fail instead.
		for (int i = 0; i < 100 && pScreen.getListView().getAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		// One more run, so tasks posted right after binding also take effect.
		idle();
	}

	/** Clicks the view and opens the list screen that it starts. */
	static <T extends ListActivity> T tap(Activity pScreen, View pView) throws InterruptedException {
		pView.performClick();
		// Without this, the click's startActivity may not yet be recorded, and
		// getNextStartedActivity would return null.
		idle();
		@SuppressWarnings("unchecked")
		T aList = (T) StartTest.open(shadowOf(pScreen).getNextStartedActivity());
		waitForTheList(aList);
		return aList;
	}

	/** The headlines of the list's rows; header and ad rows hold no item. */
	static List<String> headlines(ListView pList) {
		List<String> aHeadlines = new ArrayList<String>();
		for (int i = 0; i < pList.getCount(); i++) {
			// Header and ad rows hold no TravelItem and are skipped.
			if (pList.getItemAtPosition(i) instanceof TravelItem) {
				aHeadlines.add(((TravelItem) pList.getItemAtPosition(i)).getHeadline());
			}
		}
		return aHeadlines;
	}

	/** Taps the row of pHeadline and returns the intent it starts. */
	static Intent tapRow(ListActivity pScreen, String pHeadline) {
		ListView aList = pScreen.getListView();
		for (int i = 0; i < aList.getCount(); i++) {
			// Every matching row is clicked, so duplicates start several intents. Only the first
			// queued one is returned.
			if (aList.getItemAtPosition(i) instanceof TravelItem
					&& pHeadline.equals(((TravelItem) aList.getItemAtPosition(i)).getHeadline())) {
				aList.performItemClick(null, i, 0);
			}
		}
		// If no row matches, nothing is clicked and the result is whatever intent is still queued,
		// or null.
		idle();
		return shadowOf(pScreen).getNextStartedActivity();
	}

	@Test
	public void anItemAddedOnItsDetailIsListedOpensAndIsDeleted() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		ListActivity aSights = tap(aGrid, aGrid.findViewById(R.id.start1));
		Activity aDetail = StartTest.open(tapRow(aSights, "Old Tower"));
		// Adds the item from its detail screen. The watchlist opened next should show it.
		aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();

		// Tapped on the grid again, because the detail screen was opened directly and not stacked
		// on the grid.
		WatchlistActivity aWatchlist = tap(aGrid, aGrid.findViewById(R.id.start4));
		assertEquals(Arrays.asList("Old Tower"), headlines(aWatchlist.getListView()));
		// a tap on the header (beside its delete button) opens nothing
		assertFalse(aWatchlist.getListView().getAdapter().isEnabled(0));
		Intent aOpened = tapRow(aWatchlist, "Old Tower");
		assertEquals(TravelDetailActivity.class.getName(), aOpened.getComponent().getClassName());
		// The detail intent carries the item as a serializable extra under this key.
		assertEquals("Old Tower", ((TravelItem) aOpened.getSerializableExtra("tlc.travelitem")).getHeadline());

		aWatchlist.findViewById(R.id.del_favs).performClick();
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the first choice in the delete dialog's list before confirming.
		aDialog.getListView().performItemClick(null, 0, 0);
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After deleting, the screen is expected to finish and start a fresh watchlist, which the
		// next lines open.
		assertTrue(aWatchlist.isFinishing());
		WatchlistActivity aEmpty = (WatchlistActivity) StartTest.open(shadowOf(aWatchlist).getNextStartedActivity());
		waitForTheList(aEmpty);
		TextView aNone = (TextView) aEmpty.findViewById(R.id.progresstext);
		assertEquals(aEmpty.getString(R.string.watchlist_none), aNone.getText().toString());
		assertTrue(aNone.isShown());
	}

	/**
	 * A null code leaves the code unset, so matching falls back to the headline, as the Market
	 * entries show.
	 */
	private static TravelItem item(String pHeadline, String pCode) {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline(pHeadline);
		aItem.setCat("Sights");
		if (pCode != null) {
			aItem.setCode(pCode);
		}
		return aItem;
	}

	@Test
	public void theWatchlistIsATlcFileInTheGuideFolderThatHoldsEachItemOnce() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The repository works inside the current guide's folder, so "demo" is made current and
		// its folder created first.
		TTG_App.saveProp(aContext, TTG_App.PROP_CONTENTCODE, "demo");
		new File(aContext.getFilesDir(), "demo").mkdirs();
		WatchlistRepository aRepository = new WatchlistRepository(aContext);
		assertTrue(aRepository.getWatchlist().isEmpty());

		// Every add returns true, even for a duplicate. The same code 11 with another headline,
		// and the same headline without a code, are not stored twice, as the text and the size of
		// 2 below show.
		assertTrue(aRepository.addWatchItem(item("Old Tower", "11")));
		assertTrue(aRepository.addWatchItem(item("Old Tower (copy)", "11")));
		assertTrue(aRepository.addWatchItem(item("Market", null)));
		assertTrue(aRepository.addWatchItem(item("Market", null)));
		File aFile = new File(aContext.getFilesDir(), "demo/user_watchlist.tlc");
		String aText = new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(aText, aText.startsWith("headline=Old Tower\ncat=Sights\ncode=11\nNEXT=NEXT\nheadline=Market\n"));

		// A new repository reads the file again, proving the entries were written and not only
		// held in memory.
		WatchlistRepository aLater = new WatchlistRepository(aContext);
		assertEquals(2, aLater.getWatchlist().size());
		// Matching uses the code, so an item with code 11 and any headline finds and removes Old
		// Tower.
		assertTrue(aLater.contains(item("another headline", "11")));
		assertTrue(aLater.removeWatchItem(item("another headline", "11")));
		assertEquals("Market", aLater.getWatchlist().get(0).getHeadline());
		assertEquals(1, new WatchlistRepository(aContext).getWatchlist().size());

		// Clearing deletes the file itself, not just its entries.
		aLater.clearWatchlist();
		assertFalse(aFile.exists());
		assertTrue(aLater.getWatchlist().isEmpty());
	}

	@Test
	public void aLongPressRemovesTheEntryOfItsRow() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Entries go straight into the repository before the screen opens, so the list loads them
		// from the file.
		WatchlistRepository aRepository = new WatchlistRepository(aGrid);
		for (String[] aEntry : new String[][] { { "Old Tower", "11" }, { "Market", "12" } }) {
			TravelItem aItem = new TravelItem();
			aItem.setHeadline(aEntry[0]);
			aItem.setCat("Sights");
			aItem.setCode(aEntry[1]);
			aRepository.addWatchItem(aItem);
		}
		WatchlistActivity aWatchlist = tap(aGrid, aGrid.findViewById(R.id.start4));
		// the row of Old Tower, after the header
		assertTrue(aWatchlist.getListView().getChildAt(1).performLongClick());
		// Chooses the first option of the long-press dialog.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// The adapter is already set, so this only runs the looper once to pick up the changed
		// list.
		waitForTheList(aWatchlist);
		assertEquals(Arrays.asList("Market"), headlines(aWatchlist.getListView()));
	}
}

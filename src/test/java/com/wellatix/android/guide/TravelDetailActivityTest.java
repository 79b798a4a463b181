/*
 * Robolectric tests for the detail screen of one travel item, for the legal notice screen reached
 * from its menu, and for the detail list. openFromTile taps a start-grid tile, takes the
 * DisplayContext from the list intent it starts, and passes the matching item to
 * DisplayController.handle. The screen is then opened from the resulting intent without the list
 * ever being shown. The tests check the fields shown and the intents started by the five footer
 * buttons. They also check the note round trip through the text screen and NoticeRepository, and
 * the watchlist through WatchlistRepository, including with two detail screens stacked on each
 * other.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class TravelDetailActivityTest {

	/**
	 * This is the start screen set up before every test. openFromTile clicks its tiles and reads
	 * the intents it starts, and two tests use it as the context for fresh repositories.
	 */
	private Activity mGrid;

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		mGrid = StartTest.startToTheStartScreen();
	}

	/** Taps the grid tile pTileId and opens the entry pHeadline of its list the way the list does. */
	private Activity openFromTile(int pTileId, String pHeadline) throws Exception {
		// Idling after the click records the start, and getNextStartedActivity removes that
		// intent, so each call reads only the intent of its own tap.
		mGrid.findViewById(pTileId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DisplayContext aList = (DisplayContext) shadowOf(mGrid).getNextStartedActivity().getSerializableExtra("tlc.displaycontext");
		// The first item whose headline equals pHeadline is used; when none matches, the headline
		// becomes the AssertionError message.
		for (TravelItem aItem : aList.getAllItems()) {
			if (aItem.getHeadline().equals(pHeadline)) {
				return StartTest.open(DisplayController.handle(mGrid, aItem));
			}
		}
		throw new AssertionError(pHeadline);
	}

	private static String text(Activity pActivity, int pId) {
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	private static boolean shown(Activity pActivity, int pId) {
		return pActivity.findViewById(pId).getVisibility() == View.VISIBLE;
	}

	/**
	 * The order of BUTTONS is phone, email, website, navigation and booking website, and the
	 * button test's aExpected array pairs with it index by index.
	 */
	private static final int[] BUTTONS = { R.id.contentdetailfooterphone, R.id.contentdetailfooteremail,
			R.id.contentdetailfooterwebsite, R.id.contentdetailfooternavigation, R.id.contentdetailfooterbookingwebsite };

	@Test
	public void aSightShowsItsDetailAndTheButtonsOfItsFields() throws Exception {
		Activity aDetail = openFromTile(R.id.start1, "Old Tower");
		assertEquals(TravelDetailActivity.class, aDetail.getClass());
		assertEquals("Old Tower", aDetail.getTitle().toString());
		assertEquals("Old Tower", text(aDetail, R.id.contentdetailheadline));
		assertEquals("Sights", text(aDetail, R.id.contentdetailcat));
		// Only the tail is checked: the two address lines joined by a newline.
		assertTrue(text(aDetail, R.id.contentdetailcontact).endsWith("1 Tower Lane\n12345 Demo City"));
		assertEquals("Opening hours\nMon-Fri 9:00-18:00\nSat-Sun 10:00-16:00", text(aDetail, R.id.contentdetailhours));
		assertTrue(text(aDetail, R.id.contentdetailtelblock).contains("Ticket office +00 123 456002\nGuided tours"));
		assertTrue(shown(aDetail, R.id.contentdetailimage));
		for (int aButton : BUTTONS) {
			assertTrue(shown(aDetail, aButton));
		}
		assertTrue(shown(aDetail, R.id.contentdetailfooterwatchlistadd));
	}

	@Test
	public void eachButtonStartsItsActionAndTheWatchlistKeepsTheItem() throws Exception {
		Activity aDetail = openFromTile(R.id.start1, "Old Tower");
		// Each expected string is the action, a space, then the decoded data URI. Uri.decode turns
		// percent escapes back, so the spaces in the phone number compare as written.
		String[] aExpected = { Intent.ACTION_DIAL + " tel:+00 123 456001", Intent.ACTION_SENDTO + " mailto:tower@guide.example",
				Intent.ACTION_VIEW + " http://guide.example/old-tower", Intent.ACTION_VIEW + " geo:52.5262,13.3702",
				Intent.ACTION_VIEW + " http://booking.example/old-tower" };
		for (int aIndex = 0; aIndex < BUTTONS.length; aIndex++) {
			aDetail.findViewById(BUTTONS[aIndex]).performClick();
			// Each click starts exactly one activity, so the next started intent belongs to the
			// button just clicked.
			Intent aStarted = shadowOf(aDetail).getNextStartedActivity();
			assertEquals(aExpected[aIndex], aStarted.getAction() + " " + Uri.decode(aStarted.getDataString()));
		}

		// Adding the item hides the add button. The stored item keeps only the hours lines,
		// without the "Opening hours" heading that the screen shows above them.
		aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
		assertEquals(View.GONE, aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility());
		// Index 0 is read, so this relies on the watchlist being empty when the test starts.
		TravelItem aWatched = new WatchlistRepository(aDetail).getWatchlist().get(0);
		assertEquals("Old Tower", aWatched.getHeadline());
		assertEquals("Mon-Fri 9:00-18:00\nSat-Sun 10:00-16:00", aWatched.getBusinessHours());
	}

	@Test
	public void anItemWithoutContactFieldsHidesTheirButtons() throws Exception {
		// Town Fountain has no contact fields, so all five buttons, the contact block and the
		// image are gone, while the watchlist button stays.
		Activity aDetail = openFromTile(R.id.start1, "Town Fountain");
		for (int aButton : BUTTONS) {
			assertEquals(View.GONE, aDetail.findViewById(aButton).getVisibility());
		}
		assertEquals(View.GONE, aDetail.findViewById(R.id.contentdetailcontact).getVisibility());
		assertEquals(View.GONE, aDetail.findViewById(R.id.contentdetailimage).getVisibility());
		assertTrue(shown(aDetail, R.id.contentdetailfooterwatchlistadd));
	}

	@Test
	public void theNoteIsEditedInTheTextScreenAndStoredAnEmptyOneRemovesIt() throws Exception {
		Activity aDetail = openFromTile(R.id.start1, "City Museum");
		// The item is taken from the detail screen's own intent, so the repository lookups use the
		// item the screen was given.
		TravelItem aMuseum = (TravelItem) aDetail.getIntent().getSerializableExtra("tlc.travelitem");

		// The edit button starts the text screen, which is opened for real; typing and pressing
		// done set RESULT_OK and a result intent, which receiveResult then hands back to the
		// detail screen.
		aDetail.findViewById(R.id.contentdetailnoticeedit).performClick();
		Intent aEdit = shadowOf(aDetail).getNextStartedActivity();
		Activity aGetText = StartTest.open(aEdit);
		assertEquals("My note", aGetText.getTitle().toString());
		((EditText) aGetText.findViewById(R.id.get_text_edit)).setText("Closed on holidays.");
		aGetText.findViewById(R.id.get_text_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aGetText).getResultCode());
		shadowOf(aDetail).receiveResult(aEdit, Activity.RESULT_OK, shadowOf(aGetText).getResultIntent());

		assertEquals("Closed on holidays.", text(aDetail, R.id.contentdetailnotice));
		assertEquals("Closed on holidays.", new NoticeRepository(aDetail).getNoticeStringByTravelItem(aMuseum));

		aDetail.findViewById(R.id.contentdetailnoticeedit).performClick();
		Intent aEditAgain = shadowOf(aDetail).getNextStartedActivity();
		// Reopening the editor passes the current note under "tlc.edit.text".
		assertEquals("Closed on holidays.", aEditAgain.getStringExtra("tlc.edit.text"));
		// An empty "text" result removes the note: its view is hidden and the repository returns
		// null for the item.
		shadowOf(aDetail).receiveResult(aEditAgain, Activity.RESULT_OK, new Intent().putExtra("text", ""));
		assertEquals(View.GONE, aDetail.findViewById(R.id.contentdetailnotice).getVisibility());
		assertNull(new NoticeRepository(aDetail).getNoticeStringByTravelItem(aMuseum));
	}

	/** Opens the detail of City Museum and that of Old Tower on top of it; the screen on top comes first. */
	private Activity[] twoDetailScreens() throws Exception {
		// City Museum opens first and Old Tower opens on top of it. Both stay alive, and the top
		// screen comes first in the array, so the loops act on it before the one further back.
		Activity aMuseum = openFromTile(R.id.start1, "City Museum");
		return new Activity[] { openFromTile(R.id.start1, "Old Tower"), aMuseum };
	}

	@Test
	public void aNoteSavedOnAScreenFurtherBackKeepsTheNoteSavedOnAScreenOnTop() throws Exception {
		Activity[] aScreens = twoDetailScreens();
		// Each note includes its screen's title, so the two notes differ. Saving on the screen
		// behind second must not drop the note saved on top.
		for (Activity aDetail : aScreens) {
			aDetail.findViewById(R.id.contentdetailnoticeedit).performClick();
			shadowOf(aDetail).receiveResult(shadowOf(aDetail).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("text", "Note on " + aDetail.getTitle()));
		}
		// A fresh repository on the grid reads what was stored, not what either screen holds.
		NoticeRepository aNotices = new NoticeRepository(mGrid);
		for (Activity aDetail : aScreens) {
			assertEquals("Note on " + aDetail.getTitle(),
					aNotices.getNoticeStringByTravelItem((TravelItem) aDetail.getIntent().getSerializableExtra("tlc.travelitem")));
		}
	}

	@Test
	public void anItemWatchedOnAScreenFurtherBackKeepsTheItemWatchedOnAScreenOnTop() throws Exception {
		Activity[] aScreens = twoDetailScreens();
		// The top screen adds its item first, then the screen behind adds its own; both items must
		// remain in the watchlist.
		for (Activity aDetail : aScreens) {
			aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
		}
		WatchlistRepository aWatchlist = new WatchlistRepository(mGrid);
		for (Activity aDetail : aScreens) {
			assertTrue(aWatchlist.contains((TravelItem) aDetail.getIntent().getSerializableExtra("tlc.travelitem")));
		}
	}

	@Test
	public void theLegalNoticeActionShowsTheImprintUnderItsTitle() throws Exception {
		Activity aDetail = openFromTile(R.id.start1, "Old Tower");
		// The menu item menu_legal starts TravelDetailDialog, titled "Legal notice", with the
		// imprint in its description field.
		shadowOf(aDetail).clickMenuItem(R.id.menu_legal);
		Activity aLegal = StartTest.open(shadowOf(aDetail).getNextStartedActivity());
		assertEquals(TravelDetailDialog.class, aLegal.getClass());
		assertEquals("Legal notice", aLegal.getTitle().toString());
		assertTrue(text(aLegal, R.id.contentdetaildescription).startsWith("Demo Guides Ltd.\n1 Example Street"));
	}

	@Test
	public void theDetailListShowsEverySightWithItsText() throws Exception {
		Activity aList = openFromTile(R.id.start8, "All sights in detail");
		assertEquals(TravelDetailListActivity.class, aList.getClass());
		assertEquals("All sights in detail", aList.getTitle().toString());
		ListView aListView = ((TravelDetailListActivity) aList).getListView();
		// The adapter count of 4 includes the one header view, which leaves three sights. Position
		// 2 is therefore the second sight, City Museum.
		assertEquals(1, aListView.getHeaderViewsCount());
		assertEquals(4, aListView.getAdapter().getCount());
		View aRow = aListView.getAdapter().getView(2, null, aListView);
		assertEquals("City Museum", ((TextView) aRow.findViewById(R.id.travel_detail_list_headline)).getText().toString());
		assertTrue(((TextView) aRow.findViewById(R.id.travel_detail_list_description)).getText().toString().startsWith("A made-up museum"));
		assertEquals(View.VISIBLE, aRow.findViewById(R.id.travel_detail_list_image).getVisibility());
	}
}

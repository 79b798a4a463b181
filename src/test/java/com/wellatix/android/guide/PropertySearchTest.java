/*
 * Tests the accommodation search reached from the More menu's content. Some tests drive the form
 * screen itself, through its feature dialog, date picker, night spinner and availability box, and
 * then tap its search button. Others skip the screen and write row values straight into a loaded
 * form context, which is handed to SearchPropertiesActivity. In both cases the result screen is
 * polled until its title carries the final count, and the shown headlines are compared. The last
 * test calls the server availability check directly on hand-built items.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class PropertySearchTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// checkActivities(true) makes Robolectric reject started intents that no declared activity
		// can take, so a wrong target fails the test instead of passing quietly.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A fixed last known GPS position, set before each test, gives the distance order of the
		// results the same starting point on every run.
		Location aHere = new Location(LocationManager.GPS_PROVIDER);
		aHere.setLatitude(52.52586);
		aHere.setLongitude(13.369585);
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(aManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aHere);
	}

	/** The More menu's "Accommodation search" entry. */
	static TravelItem theFormEntry() throws Exception {
		for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "more.tlc").getTravelItems()) {
			// The entry is found by its screen type, not by its place in the menu; without it, the
			// AssertionError below fails the test with a readable message.
			if ("menu_screen_search_formular".equals(aItem.getScreentype())) {
				return aItem;
			}
		}
		throw new AssertionError("more.tlc has no accommodation search");
	}

	/** From the start screen, the form as a tap on the More menu's entry opens it. */
	static Activity openTheForm() throws Exception {
		StartTest.startToTheStartScreen();
		// DisplayController.handle turns the entry into the intent a tap would send, and
		// StartTest.open starts that screen.
		return StartTest.open(DisplayController.handle(RuntimeEnvironment.getApplication(), theFormEntry()));
	}

	/** Taps the form's search button and waits for the result list. */
	static Activity search(Activity pForm) throws InterruptedException {
		pForm.findViewById(R.id.send).performClick();
		// Tapping the button only asks for the result screen; the started intent is taken from the
		// form's shadow and started here by hand.
		Activity aResults = StartTest.open(shadowOf(pForm).getNextStartedActivity());
		SearchTest.waitForTheResults(aResults);
		return aResults;
	}

	/**
	 * The properties found when the form's rows hold what the form would have written into them:
	 * pValues gives, row headline after row headline, the row's contact data.
	 */
	static List<String> found(String... pValues) throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// A fresh context loaded from the same entry gives the rows with their default contents;
		// only rows named in pValues change.
		DisplayContext aForm = new DisplayContext(theFormEntry());
		aForm.loadContent(aContext);
		for (TravelItem aRow : aForm.getAllItems()) {
			// pValues is read in pairs, with a headline at i and its value at i + 1: found("Kind
			// of place", "apartment") sets just that row to "apartment". If two pairs name one
			// row, the later one wins.
			for (int i = 0; i < pValues.length; i += 2) {
				if (pValues[i].equals(aRow.getHeadline())) {
					aRow.setContactData(pValues[i + 1]);
				}
			}
		}
		// The intent carries the menu entry and the filled context under the extras the form would
		// send, so the result screen searches with exactly these values.
		Activity aResults = StartTest.open(new Intent(aContext, SearchPropertiesActivity.class)
				.putExtra("tlc.travelitem", theFormEntry()).putExtra("tlc.displaycontext", aForm));
		SearchTest.waitForTheResults(aResults);
		return SearchTest.shownHeadlines(aResults);
	}

	static void idle() {
		// Runs the tasks queued on the paused main looper, so dialog button handlers and selection
		// callbacks take effect before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPropertySearchListsTheMatchingPropertiesNearestFirst() throws Exception {
		Activity aForm = openTheForm();
		aForm.findViewById(R.id.btn_select).performClick();
		AlertDialog aFeatures = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the first entry of the features list and confirms it; idling lets the dialog's
		// handlers write the choice into the form.
		aFeatures.getListView().performItemClick(null, 0, 0);
		aFeatures.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Activity aResults = search(aForm);

		assertEquals(Arrays.asList("Old Town Guesthouse", "Riverside Hotel", "Park Apartments"), SearchTest.shownHeadlines(aResults));
		// The title is a space, the results label, a space and the count, here 3.
		assertEquals(" " + aResults.getString(R.string.search_properties_results) + " 3", aResults.getTitle().toString());
		Intent aDetail = SearchTest.tapRow(aResults, 0);
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Old Town Guesthouse", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void theAvailabilityCheckKeepsThePropertiesFreeOnTheServer() throws Exception {
		Activity aForm = openTheForm();
		aForm.findViewById(R.id.component_arrival_value).performClick();
		DatePickerDialog aPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month constants count from 0, so this is 12 July; the positive button hands the date to
		// the form.
		aPicker.updateDate(2030, Calendar.JULY, 12);
		aPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) aForm.findViewById(R.id.component_night_spinner)).setSelection(1);
		idle();
		((CheckBox) aForm.findViewById(R.id.component_checkbox)).performClick();

		Activity aResults = search(aForm);

		// Riverside Hotel is booked on 12 and 13 July; Bridge Hostel has no booking website
		assertEquals(Arrays.asList("Old Town Guesthouse", "Park Apartments"), SearchTest.shownHeadlines(aResults));
	}

	@Test
	public void everyRowTypeMatchesItsOwnWayAndAllMustMatch() throws Exception {
		StartTest.startToTheStartScreen();
		List<String> aAll = Arrays.asList("Old Town Guesthouse", "Bridge Hostel", "Riverside Hotel", "Park Apartments");
		// rows left at "no selection" hold "" and exclude nothing, also no property without kontaktdaten;
		// the dates count only with the availability check on
		assertEquals(aAll, found("Kind of place", "", "Features", "", "Name or description", "", "Arrival and nights", "2030#6#12#2"));
		// Each later call sets only one or two rows; the expected lists show that a row left unset
		// does not narrow the results.
		assertEquals(Arrays.asList("Park Apartments"), found("Kind of place", "apartment"));
		assertEquals(Arrays.asList("Riverside Hotel", "Park Apartments"), found("Features", "wi-fi#parking#"));
		assertEquals(Arrays.asList("Bridge Hostel"), found("Name or description", "Bridge"));
		// Hotel and parking each match on their own, and together only Riverside Hotel. Guesthouse
		// with parking matches nothing, so every row that is set must match.
		assertEquals(Arrays.asList("Riverside Hotel"), found("Kind of place", "hotel", "Features", "parking#"));
		assertEquals(Arrays.asList(), found("Kind of place", "guesthouse", "Features", "parking#"));
	}

	@Test
	public void aPropertyIsFreeOnlyWhenTheServerNamesItsExactId() {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		for (String aWebsite : new String[] { "http://booking.example/book.php?vID=101&lang=en",
				"http://booking.example/book.php?vID=102&lang=en", "http://booking.example/book.php?vID=10&lang=en",
				"http://booking.example/book.php?vID=103&lang=en", "http://booking.example/book.php?lang=en" }) {
			TravelItem aItem = new TravelItem();
			// Only the booking address is set; the five addresses differ in their vID parameter,
			// and the last has none.
			aItem.setBookingWebsite(aWebsite);
			aItems.add(aItem);
		}

		// 12 to 14 July 2030 (the month counts from 0): 101 is booked on the 12th and 13th, 103 on
		// the 14th, its departure day; the server knows no property 10
		new SearchPropertiesActivity().checkFreeOnServer(aItems, "2030#6#12#2");

		List<String> aFree = new ArrayList<String>();
		for (TravelItem aItem : aItems) {
			aFree.add(aItem.getType());
		}
		// The call changes aItems in place: two items remain, typed 102 and 103. Property 10 is
		// dropped even though its id begins 101, 102 and 103, and so is the address without any
		// id.
		assertEquals(Arrays.asList("102", "103"), aFree);
	}
}

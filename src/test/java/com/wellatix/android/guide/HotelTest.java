/*
 * Exercises hotel data loading against the replacement server, by hotel code and by booking number
 * plus zip. The helpers fill the input screen's text fields, tap its load button and poll the
 * shadow for the activity the screen starts next; that intent is then used to restart the start
 * grid, whose More menu Hotel row shows whether hotel data arrived. With no data, the Hotel row
 * opens a change screen leading to the code input; with data it opens a detail screen of the
 * hotel. A wrong code or zip must show the wrong-input dialog, write no hotel.tlc and keep the
 * guide's content code.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.wellatix.android.guide.gttg.DestinationChangeInputActivity;
import com.wellatix.android.guide.gttg.DestinationDataInputActivity;
import com.wellatix.android.guide.gttg.DestinationInputActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ReplacementServer;

/**
 * The hotel data, loaded by code or by booking data from the replacement server, which holds the
 * hotel code LAKE42 and its booking B-1001 with zip code 10557 (stubs/server/data/hotels).
 */
@RunWith(AppTestRunner.class)
public class HotelTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// Robolectric then fails any start of an activity the manifest does not declare, so a
		// wrong target shows up as an error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Taps the Hotel row of the grid's More menu and returns the intent it starts. */
	static Intent tapHotel(Activity pGrid) throws InterruptedException {
		return WatchlistTest.tapRow(WatchlistTest.tap(pGrid, pGrid.findViewById(R.id.start8)), "Hotel");
	}

	/** Types the texts into the fields, taps the button and waits up to 10 s for the screen to start another. */
	static Intent submit(Activity pScreen, int pButton, int[] pFields, String... pTexts) throws InterruptedException {
		// Fields and texts pair by index, so pTexts needs at least as many entries as pFields.
		for (int i = 0; i < pFields.length; i++) {
			((EditText) pScreen.findViewById(pFields[i])).setText(pTexts[i]);
		}
		pScreen.findViewById(pButton).performClick();
		Intent aNext = null;
		// Up to 200 rounds of 50 ms; the result is null when no activity starts, as after a wrong
		// input, where callers check the dialog instead.
		for (int i = 0; i < 200 && aNext == null; i++) {
			Thread.sleep(50);
			WatchlistTest.idle();
			aNext = shadowOf(pScreen).getNextStartedActivity();
		}
		return aNext;
	}

	static Intent submitCode(Activity pScreen, String pCode) throws InterruptedException {
		return submit(pScreen, R.id.destination_input_load, new int[] { R.id.destination_input_code }, pCode);
	}

	static Activity openBookingInput() {
		// The booking screen is opened directly with its title extra rather than through the menu.
		return StartTest.open(new Intent(RuntimeEnvironment.getApplication(), DestinationDataInputActivity.class)
				.putExtra("tlc.title", RuntimeEnvironment.getApplication().getString(R.string.travel_content_select_by_data)));
	}

	static Intent submitBooking(Activity pScreen, String pNumber, String pZip) throws InterruptedException {
		return submit(pScreen, R.id.destination_data_input_load,
				new int[] { R.id.destination_data_input_number, R.id.destination_data_input_zip }, pNumber, pZip);
	}

	@Test
	public void hotelDataLoadedByCodeShowsInTheHotelEntry() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// With no hotel data yet, the Hotel row leads to the change screen, and its calendar
		// footer to the code input.
		Activity aNoData = StartTest.open(tapHotel(aGrid));
		assertEquals(DestinationChangeInputActivity.class, aNoData.getClass());
		aNoData.findViewById(R.id.contentdetailfootercalendar).performClick();
		WatchlistTest.idle();
		Activity aInput = StartTest.open(shadowOf(aNoData).getNextStartedActivity());
		assertEquals(DestinationInputActivity.class, aInput.getClass());

		// The intent the code input starts after loading LAKE42 restarts the grid, whose Hotel row
		// now opens the hotel's detail.
		Activity aNewGrid = OtherGuidesTest.restart(submitCode(aInput, "LAKE42"));
		Intent aHotel = tapHotel(aNewGrid);
		assertEquals(TravelDetailActivity.class.getName(), aHotel.getComponent().getClassName());
		assertEquals("Garden Hotel", ((TravelItem) aHotel.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void hotelDataLoadedByBookingDataIsSavedInTheGuide() throws Exception {
		StartTest.startToTheStartScreen();
		Activity aGrid = OtherGuidesTest.restart(submitBooking(openBookingInput(), "B-1001", "10557"));
		// Booking data loads hotel data but keeps demo_guide as the content code.
		assertEquals("demo_guide", TTG_App.loadProp(aGrid, TTG_App.PROP_CONTENTCODE));
		assertEquals("Garden Hotel", ((TravelItem) tapHotel(aGrid).getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void aWrongCodeOrBookingShowsTheMessageAndLoadsNothing() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		Activity aCodeInput = StartTest.open(new Intent(aGrid, DestinationInputActivity.class));
		submitCode(aCodeInput, "NOPE");
		assertEquals(aGrid.getString(R.string.destination_input_wrong), UpdateTest.message(UpdateTest.awaitDialog(aCodeInput, 1)));
		Activity aBookingInput = openBookingInput();
		// The booking number is right but the zip differs from 10557, so it must be rejected like
		// the unknown code.
		submitBooking(aBookingInput, "B-1001", "99999");
		assertEquals(aGrid.getString(R.string.destination_input_wrong), UpdateTest.message(UpdateTest.awaitDialog(aBookingInput, 1)));
		assertFalse(new File(aGrid.getFilesDir(), "demo_guide/hotel.tlc").exists());
		assertEquals("demo_guide", TTG_App.loadProp(aGrid, TTG_App.PROP_CONTENTCODE));
	}
}

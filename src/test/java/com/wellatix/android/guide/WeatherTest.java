/*
 * Tests the weather screen, opened from the grid's weather tile, with rows read straight from its
 * adapter. openTheWeather taps the tile, opens the started screen and polls until a forecast is
 * bound or the progress indicator is gone. The second test moves the server between the rule's
 * empty folder and the project content. It expects a forecast fetched once to be shown again when
 * the server later has none. Without one it expects the no-connection text.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weather screen, opened from the grid's "Weather" tile, with the forecast of the replacement server. */
@RunWith(AppTestRunner.class)
public class WeatherTest {

	@Rule
	public ServerFolder mEmptyServer = new ServerFolder();

	/** Taps the weather tile and waits, at most 5 s, until the screen shows the forecast or gives up. */
	static WetterActivity openTheWeather(Activity pGrid) throws InterruptedException {
		pGrid.findViewById(R.id.start10).performClick();
		WatchlistTest.idle();
		WetterActivity aWeather = (WetterActivity) StartTest.open(shadowOf(pGrid).getNextStartedActivity());
		// Stops after 100 polls of 50 ms, about 5 s. It stops sooner once an adapter is set, or
		// once the progress view is hidden, meaning the screen gave up.
		for (int i = 0; i < 100 && aWeather.getListAdapter() == null
				&& aWeather.findViewById(android.R.id.progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			WatchlistTest.idle();
		}
		return aWeather;
	}

	static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}

	@Test
	public void theWeatherTileShowsTheForecastFromTheServer() throws Exception {
		WetterActivity aWeather = openTheWeather(StartTest.startToTheStartScreen());
		assertEquals("Weather", aWeather.getTitle().toString());
		ListView aList = aWeather.getListView();
		assertEquals(3, aList.getCount());
		// A null convertView makes the adapter build a fresh row, so the check doesn't depend on
		// which children the list has laid out.
		View aMonday = aList.getAdapter().getView(0, null, aList);
		assertEquals("Monday", text(aMonday, R.id.wetter_row_day));
		assertEquals("21 °C", text(aMonday, R.id.wetter_row_temperature));
		assertEquals("Sunny, light wind from the west.", text(aMonday, R.id.wetter_row_description));
		// "cat" inside a word is not the key cat=
		assertEquals("Scattered thunderstorms in the evening.", text(aList.getAdapter().getView(2, null, aList), R.id.wetter_row_description));
	}

	@Test
	public void withoutAForecastFromTheServerTheStoredOneShowsOrElseNoConnection() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Switched only after the grid has started, so the start screen still loads, and the
		// weather request then finds nothing to fetch.
		mEmptyServer.serveFromHere();
		WetterActivity aWeather = openTheWeather(aGrid);
		// No adapter at all: nothing is stored yet, so only the no-connection text can show.
		assertNull(aWeather.getListAdapter());
		assertEquals(aWeather.getString(R.string.no_connection), ((TextView) aWeather.findViewById(R.id.progresstext)).getText().toString());

		mEmptyServer.serveFromTheProject();
		// Opened once while the project content is served, so a forecast is fetched and kept.
		openTheWeather(aGrid);
		mEmptyServer.serveFromHere();
		// The server is empty again, yet three rows show, coming from the kept forecast.
		assertEquals(3, openTheWeather(aGrid).getListView().getCount());
	}
}

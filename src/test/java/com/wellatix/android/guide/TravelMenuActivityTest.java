/*
 * Robolectric tests and shared helpers for the list screens of TravelMenuActivity. tap and open
 * start a list screen, either from a clicked view or from a hand-built DisplayContext, and both
 * wait in waitForTheList until the loader has set an adapter. position, row and headlines read the
 * shown list by headline, and TourTest reuses tap and position. The tests check the sights list
 * with a simulated GPS fix, its distance text and the detail intent. They also check where header
 * and row images come from, and which adapter and ad wrapper each screen type gets.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class TravelMenuActivityTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Runs the main looper, for at most 5 s, until the loader thread has shown the list. */
	static void waitForTheList(TravelMenuActivity pScreen) throws InterruptedException {
		// The loop runs up to 100 rounds of 50 ms, about 5 s, and stops once an adapter is set; on
		// timeout it returns quietly, and the caller's next assertion sees the empty list.
		for (int i = 0; i < 100 && pScreen.getListView().getAdapter() == null; i++) {
			Thread.sleep(50);
			// Sleeping gives the loader thread time, and idling then runs whatever it posted to
			// the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks the view and opens the list screen it starts. */
	static TravelMenuActivity tap(Activity pScreen, View pView) throws InterruptedException {
		pView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cast throws ClassCastException if the click started anything other than a
		// TravelMenuActivity.
		TravelMenuActivity aList = (TravelMenuActivity) StartTest.open(shadowOf(pScreen).getNextStartedActivity());
		waitForTheList(aList);
		return aList;
	}

	/** The list screen of the given type over the items, as DisplayController would open it. */
	static TravelMenuActivity open(Class<? extends TravelMenuActivity> pClass, String pScreentype,
			TravelItem... pItems) throws InterruptedException {
		TravelItem aSource = new TravelItem();
		aSource.setHeadline("List");
		// The screentype picks the row adapter and decides whether the ad wrapper is added, as
		// theScreenTypeChoosesTheRowsAndTheAdWrapper checks case by case.
		aSource.setScreentype(pScreentype);
		TravelContent aContent = new TravelContent();
		aContent.setTravelItems(new ArrayList<TravelItem>(Arrays.asList(pItems)));
		DisplayContext aDisplayContext = new DisplayContext(aSource);
		aDisplayContext.setItems(aContent);
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), pClass)
				.putExtra("tlc.title", "List").putExtra("tlc.displaycontext", aDisplayContext);
		TravelMenuActivity aList = (TravelMenuActivity) StartTest.open(aIntent);
		waitForTheList(aList);
		return aList;
	}

	static TravelItem item(String pHeadline) {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline(pHeadline);
		return aItem;
	}

	static List<String> headlines(ListView pList) {
		return WatchlistTest.headlines(pList);
	}

	static int position(ListView pList, String pHeadline) {
		for (int i = 0; i < pList.getCount(); i++) {
			Object aItem = pList.getItemAtPosition(i);
			// Entries that are not a TravelItem are skipped. The first matching position wins, and
			// a missing headline raises an AssertionError naming it.
			if (aItem instanceof TravelItem && pHeadline.equals(((TravelItem) aItem).getHeadline())) {
				return i;
			}
		}
		throw new AssertionError(pHeadline + " is not in the list");
	}

	static View row(ListView pList, String pHeadline) {
		// Each call builds a fresh row view with no view to reuse. Building it also runs the
		// adapter's work for that row, which the image test uses to start the Toy Corner download.
		return pList.getAdapter().getView(position(pList, pHeadline), null, pList);
	}

	@Test
	public void theSightsTileListsTheSightsWithDistancesAndARowOpensItsDetail() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aSights = tap(aGrid, aGrid.findViewById(R.id.start1));
		ListView aList = aSights.getListView();
		assertEquals("Sights", aSights.getTitle().toString());
		assertEquals("The sights of Demo City.", ((TextView) aSights.findViewById(R.id.contentmaintext)).getText().toString());
		assertEquals(Arrays.asList("Old Tower", "City Museum", "Town Fountain"), headlines(aList));

		Location aHere = new Location(LocationManager.GPS_PROVIDER);
		aHere.setLatitude(52.5262);
		aHere.setLongitude(13.3655);
		aHere.setAccuracy(20);
		// The simulated fix has an accuracy of 20 m. After idling, City Museum's row shows "345 m"
		// and the title gains "/ Accuracy 20 m".
		shadowOf((LocationManager) aSights.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aHere);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("345 m", ((TextView) row(aList, "City Museum").findViewById(R.id.menu_screen_2_distance)).getText().toString());
		assertEquals("Sights / Accuracy 20 m", aSights.getTitle().toString());

		aList.performItemClick(null, position(aList, "Old Tower"), 0);
		Intent aDetail = shadowOf(aSights).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Old Tower", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The detail intent carries the list's title, "Sights", under "tlc.title".
		assertEquals("Sights", aDetail.getStringExtra("tlc.title"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowsAndHeaderTakeTheirImagesFromTheDrawablesTheGuideFilesOrADownload() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aMore = tap(aGrid, aGrid.findViewById(R.id.start8));
		File aGuide = new File(aMore.getFilesDir(), "demo_guide");
		File aToyCorner = new File(aGuide, "tn_toy_corner.jpg");
		// The thumbnail is deleted before Shopping opens, so the row must fetch it; assertTrue
		// fails if the file was not in the guide folder.
		assertTrue(aToyCorner.delete());
		ListView aMoreList = aMore.getListView();
		aMoreList.performItemClick(null, position(aMoreList, "Shopping"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		TravelMenuActivity aShopping = (TravelMenuActivity) StartTest.open(shadowOf(aMore).getNextStartedActivity());
		waitForTheList(aShopping);

		ImageView aHeaderImage = (ImageView) aShopping.findViewById(R.id.contentmainimage);
		assertEquals(View.VISIBLE, aHeaderImage.getVisibility());
		// The header image must match the centre pixel of shopping_header.jpg in the guide folder.
		assertEquals(pixel(new File(aGuide, "shopping_header.jpg")), pixel(aHeaderImage));
		ListView aList = aShopping.getListView();
		// Corner Books' icon is compared with a fixed opaque colour rather than with a guide file.
		assertEquals(0xffa04040, pixel((ImageView) row(aList, "Corner Books").findViewById(R.id.menu_screen_4_icon)));
		assertEquals(pixel(new File(aGuide, "tn_flea_market.jpg")),
				pixel((ImageView) row(aList, "Flea Market").findViewById(R.id.menu_screen_4_icon)));

		// the missing thumbnail is downloaded and cached under the name the rows read (the host's
		// decodeFile leaves an empty file where it found none)
		row(aList, "Toy Corner");
		// The file is polled for up to 5 s until it has bytes; the cached copy must then match the
		// icon shown in a newly built row.
		for (int i = 0; i < 100 && aToyCorner.length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aToyCorner.length() > 0);
		assertEquals(pixel(aToyCorner), pixel((ImageView) row(aList, "Toy Corner").findViewById(R.id.menu_screen_4_icon)));
	}

	/** The colour in the middle of the image view's picture or of the image file. */
	private static int pixel(ImageView pView) {
		// This assumes the drawable is a BitmapDrawable. Integer division picks the centre, so a
		// 5×3 bitmap is read at (2, 1).
		Bitmap aBitmap = ((BitmapDrawable) pView.getDrawable()).getBitmap();
		return aBitmap.getPixel(aBitmap.getWidth() / 2, aBitmap.getHeight() / 2);
	}

	private static int pixel(File pFile) {
		// decodeFile returns null for a file it cannot decode, which would throw here.
		Bitmap aBitmap = BitmapFactory.decodeFile(pFile.getPath());
		return aBitmap.getPixel(aBitmap.getWidth() / 2, aBitmap.getHeight() / 2);
	}

	@Test
	public void theScreenTypeChoosesTheRowsAndTheAdWrapper() throws Exception {
		// Each case holds a screentype, the row adapter class it expects and whether the shown
		// adapter is the ad wrapper; menu_screen_tour_list_route_me reuses MenuScreen3Adapter.
		Object[][] aCases = { { "menu_screen_1", MenuScreen1Adapter.class, false },
				{ "menu_screen_2", MenuScreen2Adapter.class, true }, { "menu_screen_3", MenuScreen3Adapter.class, false },
				{ "menu_screen_4", MenuScreen4Adapter.class, true }, { "menu_screen_5", MenuScreen5Adapter.class, true },
				{ "menu_screen_2_simple_route", MenuScreenSimpleRouteAdapter.class, false },
				{ "menu_screen_tour_list_route_me", MenuScreen3Adapter.class, false } };
		for (Object[] aCase : aCases) {
			String aType = (String) aCase[0];
			// Each screen gets two plain items, and its mListAdapter field is read directly, which
			// works because the test shares the package.
			TravelMenuActivity aList = open(TravelMenuActivity.class, aType, item("One"), item("Two"));
			assertEquals(aType, aCase[1], aList.mListAdapter.getClass());
			ListAdapter aShown = aList.getListView().getAdapter();
			// The type string is the assertion message, so a failure names the case; the headline
			// check shows the wrapper keeps both items in order.
			assertEquals(aType, aCase[2], aShown instanceof AdAdapterForAbstractLocationAwareAdapter);
			assertEquals(aType, Arrays.asList("One", "Two"), headlines(aList.getListView()));
		}
	}
}

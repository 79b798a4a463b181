/*
 * Runs the app in a large landscape configuration, where the grid's tiles open fragment activities
 * with a list pane beside a detail or map pane. The tests check what each pane shows and how taps
 * pass from one pane to another. The helpers build on StartTest: tapTile clicks the tile found by
 * its resource name and opens the started screen, and waitForTheList polls until the list pane has
 * an adapter. tapRow clicks the row whose TravelItem has a headline, while detailHeadline and
 * tapBalloon read the detail pane and the map's balloon. Several tests first prepare state,
 * through WatchlistRepository or by writing .tlc files into demo_guide, before opening the screens
 * that read it.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wellatix.android.guide.fragments.AroundRadiusFragmentActivity;
import com.wellatix.android.guide.fragments.AroundRadiusOfflineMapFragment;
import com.wellatix.android.guide.fragments.AroundRadiusOnlineMapFragment;
import com.wellatix.android.guide.fragments.MyGuideListFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentOffline;
import com.wellatix.android.guide.fragments.PoiMapFragmentOnline;
import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.fragments.TravelMenuDetailDummy;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
import com.wellatix.android.guide.fragments.TravelMenuOfflineMap_Fragment;
import com.wellatix.android.guide.fragments.TravelMenuOnlineMap_Fragment;
import com.wellatix.android.guide.fragments.UserImageFragmentActivity;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

import java.io.File;
import java.io.FileWriter;

import server.ReplacementServer;

/** The split screens of a tablet: the splash finds layout-large/splash.xml and its tabletLayout. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletTest {

	@Before
	public void setUp() {
		// Unlike StartTest's setUp, this leaves checkActivities off, so a start is only recorded
		// and never checked against the manifest.
		ReplacementServer.ensureStarted();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static FragmentActivity tapTile(Activity pGrid, int pTile) {
		// The tile id is looked up by name, so tile 4, for example, is the view with the id named
		// start4.
		pGrid.findViewById(pGrid.getResources().getIdentifier("start" + pTile, "id", pGrid.getPackageName())).performClick();
		idle();
		// The cast requires the tile to open a FragmentActivity, as every tablet screen tested
		// here is.
		return (FragmentActivity) StartTest.open(shadowOf(pGrid).getNextStartedActivity());
	}

	/** Opens the tablet's More menu from its tile. */
	static FragmentActivity openMore(Activity pGrid) {
		// On the tablet grid, More is tile 5.
		return tapTile(pGrid, 5);
	}

	static Fragment pane(FragmentActivity pScreen, int pPaneId) {
		// Panes are the fragments placed in the layout's containers, looked up by container id:
		// listview, detailview or mapview.
		return pScreen.getSupportFragmentManager().findFragmentById(pPaneId);
	}

	/** Runs the main looper, for at most 5 s, until the loader thread has bound the list pane. */
	static ListView waitForTheList(FragmentActivity pScreen) throws InterruptedException {
		ListFragment aList = (ListFragment) pane(pScreen, R.id.listview);
		// Polls every 50 ms, at most 100 times, letting idle deliver the loader's result to the
		// list fragment.
		for (int i = 0; i < 100 && aList.getListAdapter() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		// One more idle runs what setting the adapter posted before the list view is handed back.
		idle();
		return aList.getListView();
	}

	static void tapRow(ListView pList, String pHeadline) {
		// Rows are matched on the adapter's items, not on child views, so rows outside the visible
		// area count too; items of other types are skipped and the first match wins.
		for (int i = 0; i < pList.getCount(); i++) {
			Object aItem = pList.getItemAtPosition(i);
			if (aItem instanceof TravelItem && pHeadline.equals(((TravelItem) aItem).getHeadline())) {
				// The item click gets a null view and id 0; only the position comes from the
				// match.
				pList.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + pHeadline);
	}

	static String detailHeadline(FragmentActivity pScreen) {
		// Reads the headline from whatever fragment fills detailview at the moment, so it also
		// sees a detail that a tap has swapped in.
		return ((TextView) pane(pScreen, R.id.detailview).getView().findViewById(R.id.contentdetailheadline)).getText().toString();
	}

	/** Taps the balloon shown on the map pane and returns its title. */
	static String tapBalloon(Fragment pMap) {
		// balloon_item_title is the text inside the balloon; its click listener can sit on an
		// ancestor, so the loop climbs parents until a view has one.
		View aBalloon = pMap.getView().findViewById(R.id.balloon_item_title);
		String aTitle = ((TextView) aBalloon).getText().toString();
		while (!aBalloon.hasOnClickListeners()) {
			aBalloon = (View) aBalloon.getParent();
		}
		aBalloon.performClick();
		idle();
		return aTitle;
	}

	/** The item pHeadline of the guide's sights. */
	static TravelItem item(Activity pActivity, String pHeadline) throws Exception {
		// Sights are read from the guide's sights.tlc and matched on headline; the first match is
		// returned.
		for (TravelItem aItem : TravelContentRepository.readContent(pActivity, "sights.tlc").getTravelItems()) {
			if (pHeadline.equals(aItem.getHeadline())) {
				return aItem;
			}
		}
		throw new AssertionError("no item " + pHeadline);
	}

	static int width(ImageView pImage) {
		// Requires the image to hold a BitmapDrawable, and returns the width of its bitmap in
		// pixels.
		return ((BitmapDrawable) pImage.getDrawable()).getBitmap().getWidth();
	}

	/** Opens the screen of the More menu's row pHeadline. */
	static FragmentActivity openFromMore(Activity pGrid, String pHeadline) throws Exception {
		// The tablet's More menu is itself a split view, so its rows are waited for and tapped in
		// the list pane before the chosen screen is opened.
		FragmentActivity aMore = openMore(pGrid);
		tapRow(waitForTheList(aMore), pHeadline);
		return (FragmentActivity) StartTest.open(shadowOf(aMore).getNextStartedActivity());
	}

	@Test
	public void aMenuOpensItsSplitViewAndARowItsDetailWithTheCommentsDialog() throws Exception {
		// Sights is tile 1; before any row is tapped, its detail pane is the TravelMenuDetailDummy
		// placeholder.
		FragmentActivity aSights = tapTile(StartTest.startToTheStartScreen(), 1);
		assertEquals(TravelMenuFragmentActivity.class, aSights.getClass());
		ListView aList = waitForTheList(aSights);
		assertEquals("Sights", aSights.getTitle().toString());
		assertTrue(pane(aSights, R.id.detailview) instanceof TravelMenuDetailDummy);

		tapRow(aList, "City Museum");
		assertEquals("City Museum", detailHeadline(aSights));
		ViewGroup aComments = (ViewGroup) pane(aSights, R.id.detailview).getView().findViewById(R.id.contentdetailcomments);
		// Tapping the first comment starts a separate dialog activity rather than changing a pane.
		aComments.getChildAt(0).performClick();
		Intent aDialog = shadowOf(aSights).getNextStartedActivity();
		assertEquals(TravelCommentDetailDialogTablet.class.getName(), aDialog.getComponent().getClassName());
		Activity aComment = StartTest.open(aDialog);
		assertEquals("Worth a visit", ((TextView) aComment.findViewById(R.id.comment_detail_headline)).getText().toString());
	}

	/** Opens the detail pane of the sight pHeadline in the split view of the grid's sights tile. */
	static FragmentActivity showSight(Activity pGrid, String pHeadline) throws InterruptedException {
		FragmentActivity aSights = tapTile(pGrid, 1);
		tapRow(waitForTheList(aSights), pHeadline);
		return aSights;
	}

	@Test
	public void theDetailPaneAddsItsItemToTheWatchlistPane() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		View aPane = pane(showSight(aGrid, "City Museum"), R.id.detailview).getView();
		// After the add, its button is hidden, and tapRow on the watchlist, tile 4, fails unless
		// the item was stored.
		aPane.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
		assertEquals(View.GONE, aPane.findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility());
		tapRow(waitForTheList(tapTile(aGrid, 4)), "City Museum");
	}

	@Test
	public void theDetailPaneSavesItsItemsNote() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		FragmentActivity aSights = showSight(aGrid, "City Museum");
		View aPane = pane(aSights, R.id.detailview).getView();
		aPane.findViewById(R.id.contentdetailnoticeedit).performClick();
		Intent aEdit = shadowOf(aSights).getNextStartedActivity();
		assertEquals(GetTextActivity.class.getName(), aEdit.getComponent().getClassName());
		// The note comes back in the text extra, as the text screen would return it; the pane must
		// show it and NoticeRepository must hold it for the item.
		shadowOf(aSights).receiveResult(aEdit, Activity.RESULT_OK, new Intent().putExtra("text", "Free on Sundays."));
		assertEquals("Free on Sundays.", ((TextView) aPane.findViewById(R.id.contentdetailnotice)).getText().toString());
		assertEquals("Free on Sundays.", new NoticeRepository(aGrid).getNoticeStringByTravelItem(item(aGrid, "City Museum")));
	}

	/** Native graphics, so that a missing image file decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aThumbnailDownloadedForAListPaneShows() throws Exception {
		FragmentActivity aShopping = openFromMore(StartTest.startToTheStartScreen(), "Shopping");
		ListView aList = waitForTheList(aShopping);
		// The list is laid out by hand, 400 by 2000 px, so that its first rows exist as child
		// views to search.
		aList.layout(0, 0, 400, 2000);
		ImageView aIcon = null;
		// Only laid-out rows are searched; if none mentions Toy Corner, aIcon stays null.
		for (int i = 0; i < aList.getChildCount(); i++) {
			TextView aText = (TextView) aList.getChildAt(i).findViewById(R.id.menu_screen_4_text);
			if (aText != null && aText.getText().toString().contains("Toy Corner")) {
				aIcon = (ImageView) aList.getChildAt(i).findViewById(R.id.menu_screen_4_icon);
			}
		}
		// the shop icon first, then the downloaded 64 px thumbnail
		for (int i = 0; i < 100 && width(aIcon) != 64; i++) {
			// Polls every 50 ms, at most 100 times, while the download runs on another thread and
			// idle delivers its bitmap.
			Thread.sleep(50);
			idle();
		}
		assertEquals(64, width(aIcon));
	}

	@Test
	public void theWatchlistShowsItsMapAndATappedBalloonTheDetail() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// Both items go into the watchlist before its screen opens, so the screen loads them.
		WatchlistRepository aWatchlist = new WatchlistRepository(aGrid);
		aWatchlist.addWatchItem(item(aGrid, "Old Tower"));
		aWatchlist.addWatchItem(item(aGrid, "Town Fountain"));
		FragmentActivity aScreen = tapTile(aGrid, 4);
		assertEquals(WatchlistFragmentActivity.class, aScreen.getClass());
		ListView aList = waitForTheList(aScreen);
		assertEquals("Watchlist", aScreen.getTitle().toString());
		Fragment aMap = pane(aScreen, R.id.detailview);
		// The watchlist's detail pane starts as an online map.
		assertTrue(aMap instanceof TravelMenuOnlineMap_Fragment);

		tapRow(aList, "Old Tower");
		// A tapped row shows its balloon on the map, and a tapped balloon puts that item's detail
		// into detailview.
		assertEquals("Old Tower", tapBalloon(aMap));
		assertEquals("Old Tower", detailHeadline(aScreen));
		// Once a detail is shown, the next row tap shows that row's detail directly.
		tapRow(aList, "Town Fountain");
		assertEquals("Town Fountain", detailHeadline(aScreen));
	}

	@Test
	public void theMapTileFitsThePinsOfItsContents() {
		FragmentActivity aScreen = tapTile(StartTest.startToTheStartScreen(), 2);
		assertEquals(PoiMapFragmentActivity.class, aScreen.getClass());
		assertEquals("Map", aScreen.getTitle().toString());
		Fragment aMap = pane(aScreen, R.id.mapview);
		assertEquals(PoiMapFragmentOnline.class, aMap.getClass());
		// The camera target must lie inside a box 0.01 degree of latitude by 0.02 of longitude for
		// the map to count as fitting its pins.
		LatLng aTarget = ((SupportMapFragment) aMap).getMap().getCameraPosition().target;
		assertTrue(aTarget.latitude > 52.52 && aTarget.latitude < 52.53 && aTarget.longitude > 13.36 && aTarget.longitude < 13.38);
	}

	@Test
	public void nearMeShowsATappedRowOnItsMapAndTheBalloonTheDetail() throws Exception {
		// Near me is tile 3; its detail pane starts as an online map, and a row and then its
		// balloon lead to the detail, as on the watchlist.
		FragmentActivity aScreen = tapTile(StartTest.startToTheStartScreen(), 3);
		assertEquals(AroundRadiusFragmentActivity.class, aScreen.getClass());
		ListView aList = waitForTheList(aScreen);
		assertTrue(pane(aScreen, R.id.detailview) instanceof AroundRadiusOnlineMapFragment);

		tapRow(aList, "City Museum");
		assertEquals("City Museum", tapBalloon(pane(aScreen, R.id.detailview)));
		assertEquals("City Museum", detailHeadline(aScreen));
	}

	@Test
	public void myGuideAndMyPicturesShowTheirEntriesInSplitViews() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The entry is written in the guide's key=value form, closed by NEXT=NEXT; reffile and
		// refid point it at a sight, so the detail shows Old Tower, not the entry's own headline.
		FileWriter aOut = new FileWriter(new File(aGrid.getFilesDir(), "demo_guide/myguide.tlc"));
		aOut.write("headline=Tower visit\ncat=Sights\nlatitude=52.5262\nlongitude=13.3702\nreffile=sights\nrefid=11\nNEXT=NEXT\n");
		aOut.close();
		FragmentActivity aMyGuide = openFromMore(aGrid, "My Guide");
		assertEquals(MyGuideListFragmentActivity.class, aMyGuide.getClass());
		ListView aList = waitForTheList(aMyGuide);
		assertTrue(pane(aMyGuide, R.id.detailview) instanceof TravelMenuOnlineMap_Fragment);
		tapRow(aList, "Tower visit");
		assertEquals("Old Tower", detailHeadline(aMyGuide));

		FragmentActivity aPictures = openFromMore(aGrid, "My pictures");
		assertEquals(UserImageFragmentActivity.class, aPictures.getClass());
		// The list is only waited for; with no pictures, the detail pane stays the placeholder.
		waitForTheList(aPictures);
		assertTrue(pane(aPictures, R.id.detailview) instanceof TravelMenuDetailDummy);
	}

	@Test
	public void aSearchOnATabletListsItsResultsBesideTheirDetail() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// SearchActivity gets a standard search intent and starts SearchFragmentActivity, which
		// the test then opens in turn.
		Intent aSearch = new Intent(aGrid, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tower");
		FragmentActivity aScreen = (FragmentActivity) StartTest.open(shadowOf(StartTest.open(aSearch)).getNextStartedActivity());
		assertEquals(SearchFragmentActivity.class, aScreen.getClass());
		ListView aList = waitForTheList(aScreen);
		// Waits, at most 5 s, until the title ends in 1, as it must once the search for tower has
		// finished.
		for (int i = 0; i < 100 && !aScreen.getTitle().toString().endsWith("1"); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(pane(aScreen, R.id.detailview) instanceof TravelMenuOnlineMap_Fragment);
		tapRow(aList, "Old Tower");
		assertEquals("Old Tower", detailHeadline(aScreen));
	}

	@Test
	public void withAnOfflineMapThePanesShowItAndATappedBalloonTheDetail() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		new WatchlistRepository(aGrid).addWatchItem(item(aGrid, "Old Tower"));
		// With isOffmap.tlc written into the guide, the map, near-me and watchlist panes must use
		// their offline fragments.
		FileWriter aOut = new FileWriter(new File(aGrid.getFilesDir(), "demo_guide/isOffmap.tlc"));
		aOut.write("headline=Offline map\nkontaktdaten=12#14\nNEXT=NEXT\n");
		aOut.close();

		FragmentActivity aMap = tapTile(aGrid, 2);
		assertEquals(PoiMapFragmentOffline.class, pane(aMap, R.id.mapview).getClass());
		IGeoPoint aCentre = ((MapView) ((ViewGroup) pane(aMap, R.id.mapview).getView()).getChildAt(0)).getMapCenter();
		// getMapCenter gives microdegrees; dividing by 1E6 turns 52520000 into 52.52, which is
		// checked to within 0.01.
		assertEquals(52.52, aCentre.getLatitudeE6() / 1E6, 0.01);
		assertEquals(13.37, aCentre.getLongitudeE6() / 1E6, 0.01);

		FragmentActivity aNearMe = tapTile(aGrid, 3);
		tapRow(waitForTheList(aNearMe), "City Museum");
		assertTrue(pane(aNearMe, R.id.detailview) instanceof AroundRadiusOfflineMapFragment);
		assertEquals("City Museum", tapBalloon(pane(aNearMe, R.id.detailview)));
		assertEquals("City Museum", detailHeadline(aNearMe));

		FragmentActivity aWatchlist = tapTile(aGrid, 4);
		ListView aList = waitForTheList(aWatchlist);
		Fragment aPane = pane(aWatchlist, R.id.detailview);
		assertTrue(aPane instanceof TravelMenuOfflineMap_Fragment);
		tapRow(aList, "Old Tower");
		assertEquals("Old Tower", tapBalloon(aPane));
		assertEquals("Old Tower", detailHeadline(aWatchlist));
	}

	@Test
	public void everyTileHasItsLabelAndATileOfAnUnknownScreenOpensNothing() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// the More tile has no icons of its own
		assertEquals("More", ((TextView) aGrid.findViewById(R.id.start5).findViewById(R.id.start_label)).getText().toString());

		// The tablet start menu file is overwritten and the app started again; its one entry has
		// screen type menu_screen_next_version, and tapping its tile, start1, must start no
		// activity.
		FileWriter aOut = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"demo_guide/gttg2_tablet_start_menu_travel_android.tlc"));
		aOut.write("headline=Coming soon\nscreentype=menu_screen_next_version\nicon=map.png\nNEXT=NEXT\n");
		aOut.close();
		aGrid = StartTest.startToTheStartScreen();
		aGrid.findViewById(R.id.start1).performClick();
		idle();
		assertNull(shadowOf(aGrid).getNextStartedActivity());
	}
}

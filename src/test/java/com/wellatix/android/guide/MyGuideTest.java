/*
 * Drives the personal guide screens end to end under Robolectric. It covers creating an entry from
 * a picked or camera photo and a text, saving it into the myguide content and its category
 * content, opening its detail and full-screen picture, and releasing location listeners between
 * visits. Photos are real JPEGs written by writePhoto, so EXIF GPS tags and scaling run through
 * the native graphics. The helpers pick, shoot and answer stand in for the gallery, the camera and
 * child screens. Each clicks a button, takes the intent the screen started and feeds a result back
 * through the shadow of the calling activity.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/** Real JPEG files with EXIF data need the native graphics. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGuideTest {

	/**
	 * Application context, set anew before each test and used for props, folders, system services
	 * and strings.
	 */
	private Context mContext;

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** Writes an 800x600 JPEG to pFile, with the GPS position in its EXIF data when pLatitude is set. */
	static void writePhoto(File pFile, Double pLatitude, Double pLongitude) throws Exception {
		// The fixed 800 by 600 size lets tests check scaling, such as the 720-wide stored copy or
		// the 800-wide full-screen view.
		Bitmap aBitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		aBitmap.eraseColor(Color.rgb(40, 120, 200));
		FileOutputStream aOut = new FileOutputStream(pFile);
		aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, aOut);
		aOut.close();
		// Only pLatitude is checked, so pLongitude must be set whenever pLatitude is, or unboxing
		// it throws.
		if (pLatitude != null) {
			ExifInterface aExif = new ExifInterface(pFile.getAbsolutePath());
			// Writes the absolute value as whole degrees with six decimal places and zero minutes
			// and seconds, so -33.8675 becomes "33867500/1000000,0/1,0/1".
			aExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Math.round(Math.abs(pLatitude) * 1000000) + "/1000000,0/1,0/1");
			// The sign goes into the reference tag instead, so -33.8675 is stored with S and reads
			// back negative.
			aExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, pLatitude < 0 ? "S" : "N");
			aExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Math.round(Math.abs(pLongitude) * 1000000) + "/1000000,0/1,0/1");
			aExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, pLongitude < 0 ? "W" : "E");
			// Rewrites the file with the new tags; without this call the GPS data would stay only
			// in memory.
			aExif.saveAttributes();
		}
	}

	private File photo(Double pLatitude, Double pLongitude) throws Exception {
		// A fresh temporary name in the cache folder keeps apart the several photos one test may
		// pick.
		File aFile = File.createTempFile("photo", ".jpg", mContext.getCacheDir());
		writePhoto(aFile, pLatitude, pLongitude);
		return aFile;
	}

	/** The guide folder "demo" as the splash leaves it for a guide in one language. */
	private File guideFolder() {
		TTG_App.saveProp(mContext, TTG_App.PROP_CONTENTCODE, "demo");
		TTG_App.saveProp(mContext, TTG_App.PROP_DE_ONLY, "true");
		File aFolder = new File(mContext.getFilesDir(), "demo");
		// Creates the folder so the edit screen can store pictures there and tests can write the
		// myguide file into it.
		aFolder.mkdirs();
		return aFolder;
	}

	/** Picks pPhoto in the gallery the edit screen opens. */
	private static void pick(MyGuidePictureEditActivity pEdit, File pPhoto) {
		// The choose button must start a gallery pick, which getNextStartedActivity takes off the
		// queue of started intents.
		pEdit.findViewById(R.id.myguide_picture_choose).performClick();
		Intent aGallery = shadowOf(pEdit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, aGallery.getAction());
		// The gallery's answer carries the photo's file URI as its result data.
		shadowOf(pEdit).receiveResult(aGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pPhoto)));
	}

	/** Takes a photo without GPS data with the camera the edit screen opens; returns its file. */
	private static File shoot(MyGuidePictureEditActivity pEdit) throws Exception {
		pEdit.findViewById(R.id.myguide_picture_take).performClick();
		Intent aCamera = shadowOf(pEdit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aCamera.getAction());
		// The edit screen names its target file in EXTRA_OUTPUT, and the test writes the photo
		// there in the camera's place.
		File aPhoto = new File(((Uri) aCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePhoto(aPhoto, null, null);
		// The camera result carries no data intent, so the screen has to find the photo through
		// the path it chose itself.
		shadowOf(pEdit).receiveResult(aCamera, Activity.RESULT_OK, null);
		return aPhoto;
	}

	/** Hands the result of the finished pCallee to pCaller, which started it with pRequest. */
	private static void answer(Activity pCaller, Intent pRequest, Activity pCallee) {
		// A child screen sets its result and then finishes, so checking isFinishing first makes
		// sure the result read below is final.
		assertTrue(pCallee.isFinishing());
		// Forwards the callee's result code and intent to the caller under the original request.
		shadowOf(pCaller).receiveResult(pRequest, shadowOf(pCallee).getResultCode(), shadowOf(pCallee).getResultIntent());
	}

	/**
	 * Headlines of the items in their order, for comparing whole lists.
	 */
	private static List<String> headlines(List<TravelItem> pItems) {
		List<String> aHeadlines = new ArrayList<String>();
		for (TravelItem aItem : pItems) {
			aHeadlines.add(aItem.getHeadline());
		}
		return aHeadlines;
	}

	/**
	 * Walks the full flow from the start screen: a new entry gets its text through the picture
	 * edit and text screens, is saved, and then appears first in My Guide and in the Sights list.
	 */
	@Test
	public void aNewEntryWithAPhotoShowsInMyGuideAndInItsCategory() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		MyGuideListActivity aList = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start6));
		ListView aRows = aList.getListView();
		// Before any entry, the list holds a single row, whose new_my_guide button opens the
		// new-entry screen.
		assertEquals(1, aRows.getCount());
		aRows.getAdapter().getView(0, null, aRows).findViewById(R.id.new_my_guide).performClick();
		MyGuideNewActivity aNew = (MyGuideNewActivity) StartTest.open(shadowOf(aList).getNextStartedActivity());

		aNew.findViewById(R.id.myguide_new_picture).performClick();
		Intent aEditRequest = shadowOf(aNew).getNextStartedActivity();
		MyGuidePictureEditActivity aEdit = (MyGuidePictureEditActivity) StartTest.open(aEditRequest);
		// A photo with a position, so the entry gets coordinates from its EXIF data.
		pick(aEdit, photo(52.5262, 13.3702));
		aEdit.findViewById(R.id.myguide_picture_text).performClick();
		Intent aTextRequest = shadowOf(aEdit).getNextStartedActivity();
		GetTextActivity aText = (GetTextActivity) StartTest.open(aTextRequest);
		((EditText) aText.findViewById(R.id.get_text_edit)).setText("Picnic by the river");
		aText.findViewById(R.id.get_text_done).performClick();
		// The text screen's result goes back to the edit screen, which passes it on when done.
		answer(aEdit, aTextRequest, aText);
		aEdit.findViewById(R.id.myguide_picture_done).performClick();
		answer(aNew, aEditRequest, aEdit);
		// The headline on the new-entry screen comes from the text typed for the picture.
		assertEquals("Picnic by the river", ((TextView) aNew.findViewById(R.id.myguide_new_headline)).getText().toString());
		aNew.findViewById(R.id.myguide_new_save).performClick();
		assertTrue(aNew.isFinishing());

		aList = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start6));
		aRows = aList.getListView();
		// The new entry comes first, followed by the "-" row.
		assertEquals(Arrays.asList("Picnic by the river", "-"), WatchlistTest.headlines(aRows));
		View aRow = aRows.getAdapter().getView(0, null, aRows);
		// No category was chosen on the new-entry screen, and the entry shows under Sights.
		assertEquals("Sights", ((TextView) aRow.findViewById(R.id.menu_screen_2_cat)).getText().toString());
		// The row icon is 60 pixels wide, not the 800 of the photo.
		assertEquals(60, ((BitmapDrawable) ((ImageView) aRow.findViewById(R.id.menu_screen_2_icon)).getDrawable()).getBitmap().getWidth());

		TravelMenuActivity aSights = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start1));
		assertTrue(WatchlistTest.headlines(aSights.getListView()).contains("Picnic by the river"));
	}

	/**
	 * The edit screen takes the position from a gallery photo's EXIF data and stores a scaled copy
	 * and a thumbnail; a later photo without GPS clears the position.
	 */
	@Test
	public void aGalleryPictureGivesItsPositionAndOneWithoutGpsLeavesNone() throws Exception {
		File aFolder = guideFolder();
		MyGuidePictureEditActivity aEdit = (MyGuidePictureEditActivity) StartTest.open(new Intent(mContext, MyGuidePictureEditActivity.class));
		// A point south and west, so both signs must survive the S and W reference tags.
		pick(aEdit, photo(-33.8675, -58.3816));
		TravelItem aItem = aEdit.aTravelItem;
		// The 1e-4 tolerance covers the rounding to six decimals in writePhoto and in the EXIF
		// reading.
		assertEquals(-33.8675, aItem.getLatitude(), 1e-4);
		assertEquals(-58.3816, aItem.getLongitude(), 1e-4);
		// The stored copy is scaled from 800 to 720 pixels wide, named by the item's getImage
		// value plus ".jpg".
		assertEquals(720, BitmapFactory.decodeFile(new File(aFolder, aItem.getImage() + ".jpg").getPath()).getWidth());
		assertTrue(new File(aFolder, "tn_" + aItem.getImage() + ".jpg").exists());
		assertTrue(aEdit.findViewById(R.id.contentdetailimagemyguide).isShown());

		pick(aEdit, photo(null, null));
		// A second pick without GPS keeps no position from the first pick.
		assertNull(aItem.getLatitude());
		assertNull(aItem.getLongitude());
		// The picture itself is still stored, though it has no position.
		assertTrue(new File(aFolder, aItem.getImage() + ".jpg").exists());
		assertEquals(mContext.getString(R.string.comments_no_gps_picture_gallery), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A camera photo without GPS data takes the last known GPS location. The comment photo screen
	 * also writes that location into the file's EXIF data, and an unreadable photo brings up the
	 * camera notice.
	 */
	@Test
	public void aCameraPhotoWithoutGpsTakesTheLastKnownPositionAlsoInTheSouthAndWest() throws Exception {
		guideFolder();
		shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		LocationManager aLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location aHere = new Location(LocationManager.GPS_PROVIDER);
		aHere.setLatitude(-34.6037);
		aHere.setLongitude(-58.3816);
		// The provider is enabled and holds a last known location south and west of zero.
		shadowOf(aLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(aLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aHere);

		MyGuidePictureEditActivity aEdit = (MyGuidePictureEditActivity) StartTest.open(new Intent(mContext, MyGuidePictureEditActivity.class));
		shoot(aEdit);
		// The tolerance is 1e-9 here because the value comes straight from the Location, without
		// EXIF rounding.
		assertEquals(-34.6037, aEdit.aTravelItem.getLatitude(), 1e-9);
		assertEquals(-58.3816, aEdit.aTravelItem.getLongitude(), 1e-9);

		// the comment photo screen writes that position into the photo's EXIF data
		MyGuidePictureEditActivity aComment = (MyGuidePictureEditActivity) StartTest.open(new Intent(mContext, CommentPictureEditActivity.class));
		File aPhoto = shoot(aComment);
		float[] aLatLong = new float[2];
		// getLatLong returns true only when the file carries GPS tags, and writePhoto wrote none,
		// so the tags come from the screen.
		assertTrue(new ExifInterface(aPhoto.getPath()).getLatLong(aLatLong));
		assertEquals(-34.6037, aLatLong[0], 1e-4);
		assertEquals(-58.3816, aLatLong[1], 1e-4);

		// a camera that leaves no photo the EXIF reader can open gets the no-GPS notice
		aComment = (MyGuidePictureEditActivity) StartTest.open(new Intent(mContext, CommentPictureEditActivity.class));
		aComment.findViewById(R.id.myguide_picture_take).performClick();
		Intent aCamera = shadowOf(aComment).getNextStartedActivity();
		// Deleting the file the camera was told to write leaves nothing for ExifInterface to open.
		new File(((Uri) aCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(aComment).receiveResult(aCamera, Activity.RESULT_OK, null);
		// For the camera, this notice comes as an alert dialog, where a gallery picture got a
		// toast.
		assertEquals(mContext.getString(R.string.comments_no_gps_picture_camera),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Saving needs a text. A saved entry is appended to the existing myguide content and added
	 * only to the content of its chosen category.
	 */
	@Test
	public void anEntryIsAppendedAndJoinsOnlyItsCategoryButNotWithoutText() throws Exception {
		File aFolder = guideFolder();
		// One existing entry in the key=value form of the content files, closed by NEXT=NEXT.
		Files.write(new File(aFolder, "myguide").toPath(),
				"headline=Old market\ncat=Sights\nfile=0\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));
		MyGuideNewActivity aNew = (MyGuideNewActivity) StartTest.open(new Intent(mContext, MyGuideNewActivity.class));
		// Saving before any text is set shows a notice and keeps the screen open.
		aNew.findViewById(R.id.myguide_new_save).performClick();
		assertEquals(mContext.getString(R.string.myguide_new_no_text), ShadowToast.getTextOfLatestToast());
		assertFalse(aNew.isFinishing());

		aNew.findViewById(R.id.myguide_new_picture).performClick();
		TravelItem aEdited = new TravelItem();
		aEdited.setHeadline("Toy shop");
		// Stands in for the picture edit screen, whose result carries only an item with a headline
		// under "tlc.travelitem".
		shadowOf(aNew).receiveResult(shadowOf(aNew).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("tlc.travelitem", aEdited));
		((Spinner) aNew.findViewById(R.id.myguide_new_category)).setSelection(2);
		// The category spinner was set to position 2, which the asserts on shopping.tlc below show
		// is Shopping.
		aNew.findViewById(R.id.myguide_new_save).performClick();
		assertTrue(aNew.isFinishing());

		// The new entry follows the existing one instead of replacing it.
		assertEquals(Arrays.asList("Old market", "Toy shop"), headlines(TravelContentRepository.readContent(mContext, "myguide").getTravelItems()));
		List<TravelItem> aShopping = TravelContentRepository.readContent(mContext, "shopping.tlc").getTravelItems();
		assertEquals("Toy shop", aShopping.get(aShopping.size() - 1).getHeadline());
		assertEquals("Shopping", aShopping.get(aShopping.size() - 1).getCat());
		List<String> aSights = headlines(TravelContentRepository.readContent(mContext, "sights.tlc").getTravelItems());
		assertTrue(aSights.contains("Old market"));
		// Sights keeps the old entry and does not get the new one.
		assertFalse(aSights.contains("Toy shop"));
	}

	/**
	 * An entry with a picture opens the detail screen, whose picture opens a full-screen view that
	 * closes on a tap.
	 */
	@Test
	public void anEntryOpensItsDetailWhosePictureShowsFullScreen() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		// The folder of the guide the start screen loads.
		File aFolder = new File(mContext.getFilesDir(), "demo_guide");
		writePhoto(new File(aFolder, "img_myguide_1.jpg"), null, null);
		// The full picture and its thumbnail, named with the "tn_" prefix as the edit screen
		// stores them.
		writePhoto(new File(aFolder, "tn_img_myguide_1.jpg"), null, null);
		// The entry names its picture by base name, without ".jpg".
		Files.write(new File(aFolder, "myguide").toPath(),
				"headline=Picnic by the river\ncat=Sights\nimage=img_myguide_1\nfile=0\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));

		MyGuideListActivity aList = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start6));
		Activity aDetail = StartTest.open(WatchlistTest.tapRow(aList, "Picnic by the river"));
		assertEquals(TravelDetailActivity.class, aDetail.getClass());
		aDetail.findViewById(R.id.contentdetailimage).performClick();
		Intent aFullScreen = shadowOf(aDetail).getNextStartedActivity();
		// The full-screen intent carries that same base name.
		assertEquals("img_myguide_1", aFullScreen.getStringExtra("ImageName"));

		Activity aView = StartTest.open(aFullScreen);
		ImageView aImage = (ImageView) aView.findViewById(R.id.impression_view_image);
		// The full view shows the 800-pixel picture itself, not the thumbnail.
		assertEquals(800, ((BitmapDrawable) aImage.getDrawable()).getBitmap().getWidth());
		assertTrue((aView.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		aImage.performClick();
		assertTrue(aView.isFinishing());
	}

	/**
	 * The full-screen view loads the file named by ImageName from the root of the files folder
	 * when imp.resourceid is 0, and otherwise the drawable with that id.
	 */
	@Test
	public void theFullScreenPictureIsADrawableOrAFileOfTheFilesRoot() throws Exception {
		guideFolder();
		// Written to the root of the files folder, not into the guide folder.
		writePhoto(new File(mContext.getFilesDir(), "feedback_1.jpg"), null, null);
		Activity aFile = StartTest.open(new Intent(mContext, ImpressionViewActivity.class).putExtra("imp.resourceid", 0)
				.putExtra("ImageName", "feedback_1"));
		ImageView aImage = (ImageView) aFile.findViewById(R.id.impression_view_image);
		assertEquals(800, ((BitmapDrawable) aImage.getDrawable()).getBitmap().getWidth());

		Activity aDrawable = StartTest.open(new Intent(mContext, ImpressionViewActivity.class).putExtra("imp.resourceid", R.drawable.map));
		aImage = (ImageView) aDrawable.findViewById(R.id.impression_view_image);
		assertNotNull(aImage.getDrawable());
	}

	/**
	 * Pausing and resuming My Guide builds a new adapter, and after the next pause the first
	 * adapter is no longer a location listener.
	 */
	@Test
	public void aSecondVisitLeavesNoEarlierListListening() throws Exception {
		LocationManager aLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled, adapters can be registered as location listeners, which the last
		// assert looks for.
		shadowOf(aLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity aGrid = StartTest.startToTheStartScreen();
		aGrid.findViewById(R.id.start6).performClick();
		// Runs the posted click handling so the list screen's intent is started.
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike StartTest.open, the controller lets the test pause and resume the same screen.
		ActivityController<MyGuideListActivity> aController = Robolectric.buildActivity(MyGuideListActivity.class,
				shadowOf(aGrid).getNextStartedActivity()).setup();
		MyGuideListActivity aMyGuide = aController.get();
		AroundRadiusTest.waitForList(aMyGuide, null);
		AbstractLocationAwareAdapter aFirst = aMyGuide.mListAdapter;
		// the second visit's loader waits in lookupContext until onResume's posted enabling has run
		synchronized (aMyGuide) {
			// A pause followed by a resume is the second visit.
			aController.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		AroundRadiusTest.waitForList(aMyGuide, null);
		// The second visit made its own adapter.
		assertTrue(aMyGuide.mListAdapter != aFirst);
		aController.pause();
		// Runs what the pause posted before the listeners are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(aLocationManager).getLocationUpdateListeners().contains(aFirst));
	}
}

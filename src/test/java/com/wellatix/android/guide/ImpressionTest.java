/*
 * Opens impressions, slideshow and city plan from the More menu and checks which pictures they
 * list and at what width they are drawn. Width checks poll the looper until the image view holds a
 * finished bitmap of the expected width, since pictures decode in the background and a download is
 * first shown at full size. Touch events are synthesised with one or two pointers to tap the
 * gallery and to drag and pinch the city plan, whose image matrix is then read back. The static
 * memory cache of ImpressionAdapter is also checked directly in grid and gallery mode.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.AsyncDrawableStream;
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

/** Impressions, slideshow and city plan, from the More menu. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpressionTest {

	/**
	 * Expected image names, in order, for the guide's impressions and slideshow.
	 */
	private static final List<String> PICTURES = Arrays.asList("impression_1", "impression_2", "impression_3", "impression_4");

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	/** The pictures that pView lists. */
	static List<String> pictures(AdapterView<?> pView) {
		List<String> aPictures = new ArrayList<String>();
		for (int i = 0; i < pView.getCount(); i++) {
			// Each entry must be a TravelItem; its image name is collected, not its headline.
			aPictures.add(((TravelItem) pView.getItemAtPosition(i)).getImage());
		}
		return aPictures;
	}

	/** The width of the picture pView shows; 0 while it shows none or is still loading it. */
	static int width(View pView) {
		Drawable aDrawable = ((ImageView) pView).getDrawable();
		// AsyncDrawableStream is a BitmapDrawable too, so it is excluded explicitly to count a
		// picture still loading as 0.
		return aDrawable instanceof BitmapDrawable && !(aDrawable instanceof AsyncDrawableStream)
				? ((BitmapDrawable) aDrawable).getBitmap().getWidth() : 0;
	}

	/** Waits, at most 5 s, until pView shows a picture pWidth pixels wide; returns the width it shows. */
	static int width(View pView, int pWidth) throws InterruptedException {
		// At most 100 rounds of 50 ms; the last width is returned even if it never matched, so the
		// caller's assertEquals shows what was drawn.
		for (int i = 0; i < 100 && width(pView) != pWidth; i++) {
			Thread.sleep(50);
			SendTest.idle();
		}
		return width(pView);
	}

	@Test
	public void theImpressionsShowThePicturesOfTheSlideshowAndATapShowsOneFullScreen() throws Exception {
		Activity aImpressions = SendTest.openFromMore("Impressions");
		assertEquals("Impressions", aImpressions.getTitle().toString());
		GridView aGrid = aImpressions.findViewById(R.id.impression_grid);
		assertEquals(PICTURES, pictures(aGrid));
		// thumbnails: the guide's 320 x 240 pictures, decoded at half size for 100 px cells
		for (int i = 0; i < 4; i++) {
			assertEquals(160, width(aGrid.getChildAt(i), 160));
		}

		// Position 2 is the third picture, so the viewer must get impression_3 and draw it at the
		// full 320 px.
		aGrid.performItemClick(aGrid.getChildAt(2), 2, 2);
		Intent aView = shadowOf(aImpressions).getNextStartedActivity();
		assertEquals("impression_3", aView.getStringExtra("ImageName"));
		assertEquals(320, width(StartTest.open(aView).findViewById(R.id.impression_view_image)));
	}

	@Test
	public void theSlideshowShowsThePicturesOneAtATimeAndATapShowsItFullScreen() throws Exception {
		Activity aSlideshow = SendTest.openFromMore("Slideshow");
		Gallery aGallery = aSlideshow.findViewById(R.id.impression_gallery);
		assertEquals(PICTURES, pictures(aGallery));
		// The selected cell fills the gallery, and its picture is drawn at full width, not as a
		// thumbnail.
		assertEquals(aGallery.getWidth(), aGallery.getSelectedView().getWidth());
		assertEquals(320, width(aGallery.getSelectedView(), 320));

		// a tap on the picture shows it full screen
		touch(aGallery, MotionEvent.ACTION_DOWN, 160, 100);
		// A down and up at the same point with no move in between is a tap, which opens the first
		// picture.
		touch(aGallery, MotionEvent.ACTION_UP, 160, 100);
		SendTest.idle();
		assertEquals("impression_1", shadowOf(aSlideshow).getNextStartedActivity().getStringExtra("ImageName"));
	}

	@Test
	public void withoutAnItemTheImpressionsAreThoseOfTheGuide() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aSights = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start1));
		Activity aDetail = StartTest.open(WatchlistTest.tapRow(aSights, "Old Tower"));
		// The detail's impressions menu opens the same four guide pictures as the More menu.
		shadowOf(aDetail).clickMenuItem(R.id.menu_impressions);
		Activity aImpressions = StartTest.open(shadowOf(aDetail).getNextStartedActivity());
		assertEquals("Impressions", aImpressions.getTitle().toString());
		assertEquals(PICTURES, pictures((GridView) aImpressions.findViewById(R.id.impression_grid)));
	}

	@Test
	public void aPictureMissingFromTheGuideIsDownloadedAndKeptThere() throws Exception {
		StartTest.startToTheStartScreen();
		File aPicture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo_guide/impression_2.jpg");
		// The picture is deleted from the guide folder so the grid must fetch it from the
		// replacement server.
		assertTrue(aPicture.delete());

		GridView aGrid = SendTest.openFromMore("Impressions").findViewById(R.id.impression_grid);
		// the download shows as it comes, at full size
		assertEquals(320, width(aGrid.getChildAt(1), 320));
		assertTrue(aPicture.isFile());

		// The second opening reads the kept file, which is decoded at half size like the other
		// thumbnails, so 160 instead of 320.
		aGrid = SendTest.openFromMore("Impressions").findViewById(R.id.impression_grid);
		assertEquals(160, width(aGrid.getChildAt(1), 160));
	}

	@Test
	public void theMemoryCacheKeepsTheFirstPictureOfAFileInGridAndGallery() {
		Bitmap aFirst = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Bitmap aSecond = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		for (boolean aGallery : new boolean[] { false, true }) {
			// The adapter is built only so each mode has an adapter before the static cache calls;
			// the second add with the same key must leave the first bitmap in place.
			new ImpressionAdapter(RuntimeEnvironment.getApplication(), null, R.layout.impression_grid_item, null,
					RuntimeEnvironment.getApplication().getResources(), 1, 1, aGallery);
			ImpressionAdapter.addBitmapToMemoryCache("demo_guide/a.jpg", aFirst);
			ImpressionAdapter.addBitmapToMemoryCache("demo_guide/a.jpg", aSecond);
			assertSame(aFirst, ImpressionAdapter.getBitmapFromMemCache("demo_guide/a.jpg"));
		}
	}

	/** Touches pView with one finger or two (x, y each); pAction as MotionEvent's. */
	static void touch(View pView, int pAction, float... pXY) {
		// Coordinates come in x, y pairs, so an odd trailing value is ignored; pointer ids run
		// from 0.
		int aCount = pXY.length / 2;
		MotionEvent.PointerProperties[] aProperties = new MotionEvent.PointerProperties[aCount];
		MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[aCount];
		for (int i = 0; i < aCount; i++) {
			aProperties[i] = new MotionEvent.PointerProperties();
			aProperties[i].id = i;
			aProperties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			aCoords[i] = new MotionEvent.PointerCoords();
			aCoords[i].x = pXY[2 * i];
			aCoords[i].y = pXY[2 * i + 1];
			aCoords[i].pressure = 1;
			aCoords[i].size = 1;
		}
		long aNow = SystemClock.uptimeMillis();
		// Same down and event time; meta state, buttons, device, edge flags, source and flags are
		// 0, precision 1 on both axes.
		pView.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, pAction, aCount, aProperties, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void theCityPlanShowsItsPictureWhichMovesAndZooms() throws Exception {
		Activity aPlan = SendTest.openFromMore("City plan");
		assertEquals("City plan", aPlan.getTitle().toString());
		ImageView aView = aPlan.findViewById(R.id.plan_image);
		// The plan is drawn at its full 640 px width.
		assertEquals(640, width(aView));

		touch(aView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(aView, MotionEvent.ACTION_MOVE, 40, 70);
		touch(aView, MotionEvent.ACTION_UP, 40, 70);
		float[] aValues = new float[9];
		aView.getImageMatrix().getValues(aValues);
		// The drag from (100, 100) to (40, 70) moves the picture by -60 and -30 and leaves scale
		// at 1.
		assertEquals(-60, aValues[Matrix.MTRANS_X], 0.01);
		assertEquals(-30, aValues[Matrix.MTRANS_Y], 0.01);

		// two fingers spread from 240 to 300 px apart around (160, 200)
		touch(aView, MotionEvent.ACTION_DOWN, 60, 200);
		// The pointer index goes in the action bits, so this reports the second finger, index 1,
		// going down.
		touch(aView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200);
		touch(aView, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
		touch(aView, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
		aView.getImageMatrix().getValues(aValues);
		// The expected 1.25 is 300 / 240, the spread from the first move to the second; measured
		// from the 200 px at pointer down it would be 1.5.
		assertEquals(1.25, aValues[Matrix.MSCALE_X], 0.01);
		assertEquals(1.25, aValues[Matrix.MSCALE_Y], 0.01);
		// The earlier x of -60 is scaled about the midpoint 160: (-60 - 160) * 1.25 + 160 = -115.
		assertEquals((-60 - 160) * 1.25 + 160, aValues[Matrix.MTRANS_X], 0.01);
	}
}

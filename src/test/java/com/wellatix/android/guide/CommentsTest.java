package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import server.ReplacementServer;

/** The comments of a point of interest on its detail screen, and writing one with a photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	/** From the start screen, opens the detail of the sight pHeadline. */
	static TravelDetailActivity openSight(String pHeadline) throws InterruptedException {
		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aSights = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start1));
		return (TravelDetailActivity) StartTest.open(WatchlistTest.tapRow(aSights, pHeadline));
	}

	/** The files folder of the bundled guide. */
	static File guideFile(String pName) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo_guide/" + pName);
	}

	/**
	 * Writes a comment on pDetail's item: a camera photo taken at pLatitude/pLongitude (none when
	 * null, and then no location is known either) and the text pText. Returns the intent of the
	 * publishing screen that opens then.
	 */
	static Intent writeComment(TravelDetailActivity pDetail, String pText, Double pLatitude, Double pLongitude) throws Exception {
		pDetail.findViewById(R.id.contentdetailcommentwrite).performClick();
		Intent aWrite = shadowOf(pDetail).getNextStartedActivity();
		shadowOf(pDetail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		CommentPictureEditActivity aEdit = (CommentPictureEditActivity) StartTest.open(aWrite);

		aEdit.findViewById(R.id.myguide_picture_take).performClick();
		Intent aCamera = shadowOf(aEdit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aCamera.getAction());
		MyGuideTest.writePhoto(new File(((Uri) aCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), pLatitude, pLongitude);
		shadowOf(aEdit).receiveResult(aCamera, Activity.RESULT_OK, null);

		aEdit.findViewById(R.id.myguide_picture_text).performClick();
		Intent aTextRequest = shadowOf(aEdit).getNextStartedActivity();
		Activity aText = StartTest.open(aTextRequest);
		((EditText) aText.findViewById(R.id.get_text_edit)).setText(pText);
		aText.findViewById(R.id.get_text_done).performClick();
		shadowOf(aEdit).receiveResult(aTextRequest, shadowOf(aText).getResultCode(), shadowOf(aText).getResultIntent());

		aEdit.findViewById(R.id.myguide_picture_done).performClick();
		shadowOf(pDetail).receiveResult(aWrite, shadowOf(aEdit).getResultCode(), shadowOf(aEdit).getResultIntent());
		return shadowOf(pDetail).getNextStartedActivity();
	}

	/** The rows of the comments block of pDetail. */
	static ViewGroup comments(Activity pDetail) {
		return (ViewGroup) pDetail.findViewById(R.id.contentdetailcomments);
	}

	static String text(View pView, int pId) {
		return ((TextView) pView.findViewById(pId)).getText().toString();
	}

	/** Runs the main looper, for at most 5 s, until the image view shows a picture. */
	static void waitForThePicture(ImageView pView) throws InterruptedException {
		for (int i = 0; i < 100 && pView.getDrawable() == null; i++) {
			Thread.sleep(50);
			WatchlistTest.idle();
		}
		assertNotNull(pView.getDrawable());
	}

	@Test
	public void aPointShowsTheCommentsOfOthersAndOpensOne() throws Exception {
		TravelDetailActivity aMuseum = openSight("City Museum");
		ViewGroup aRows = comments(aMuseum);
		assertEquals(2, aRows.getChildCount());
		assertEquals("Worth a visit", text(aRows.getChildAt(0), R.id.comment_headline));
		assertEquals("Von Alex | 03.05.2024", text(aRows.getChildAt(0), R.id.comment_author_date));
		assertEquals("Good coffee in the small garden behind the museum.", text(aRows.getChildAt(1), R.id.comment_description));
		// the thumbnails come from the comments server
		waitForThePicture((ImageView) aRows.getChildAt(1).findViewById(R.id.menu_comment_image));
		assertTrue(guideFile("tn_comment_museum_2.jpg").exists());

		aRows.getChildAt(0).performClick();
		Intent aOpen = shadowOf(aMuseum).getNextStartedActivity();
		assertEquals(TravelCommentDetailActivity.class.getName(), aOpen.getComponent().getClassName());
		Activity aComment = StartTest.open(aOpen);
		assertEquals("Worth a visit", aComment.getTitle().toString());
		assertEquals("Alex | 03.05.2024", text(aComment.getWindow().getDecorView(), R.id.comment_detail_author_date));
		assertEquals(5f, ((RatingBar) aComment.findViewById(R.id.comment_detail_rating)).getRating(), 0f);
		assertEquals("The old city maps on the first floor are lovely.",
				text(aComment.getWindow().getDecorView(), R.id.comment_detail_description));
		waitForThePicture((ImageView) aComment.findViewById(R.id.comment_detail_image));
	}

	@Test
	public void aCommentWithAPhotoIsWrittenOnThePoint() throws Exception {
		TravelDetailActivity aTower = openSight("Old Tower");
		assertEquals(0, comments(aTower).getChildCount());
		Intent aPublish = writeComment(aTower, "A fine view\nfrom the top", 52.5262, 13.3702);

		// the comment shows on the point and is the user's comment in user_images
		assertEquals(1, comments(aTower).getChildCount());
		assertEquals("A fine view from the top", text(comments(aTower).getChildAt(0), R.id.comment_description));
		TravelItem aComment = TravelContentRepository.readCommentsItem(aTower, aTower.mTravelItem);
		assertEquals("sights", aComment.getRefFile());
		assertEquals("11", aComment.getRefId());
		assertEquals("Old Tower", aComment.getHeadline());
		// its photo, with the photo's position, is the picture of its slideshow
		List<TravelItem> aImages = ImpressionOverviewActivity.createImages(aTower, aTower.getResources(), aComment.getSlideshow(),
				aTower.getPackageName());
		assertEquals(1, aImages.size());
		TravelItem aImage = aImages.get(0);
		assertEquals(aComment.getImage(), aImage.getImage());
		assertEquals("A fine view from the top", aImage.getHeadline());
		assertEquals(52.5262, aImage.getLatitude(), 0.0001);
		assertEquals(13.3702, aImage.getLongitude(), 0.0001);
		for (String aFile : new String[] { aImage.getImage() + ".jpg", aImage.getImage() + "_org.jpg", "tn_" + aImage.getImage() + ".jpg" }) {
			assertTrue(aFile, guideFile(aFile).exists());
		}

		// then the comment is to be published
		assertEquals(PublishCommentActivity.class.getName(), aPublish.getComponent().getClassName());
		assertEquals(aComment.getCode(), ((TravelItem) aPublish.getSerializableExtra("tlc.travelitem")).getCode());
	}
}

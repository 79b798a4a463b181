/*
 * Drives the Feedback, Recommend and Newsletter screens of the More menu under Robolectric and
 * checks what the replacement server stored, by reading the folder named by MessageHandler's
 * messages property. Each test opens a screen with openFromMore and fills it through enter,
 * writeMessage or its text fields. It then sends with send, which waits on the progress dialog and
 * returns the message of the result dialog. stored, messageDir and assertPictureStored read the
 * first stored message of a kind. refused and nothingStored check that an incomplete, invalid or
 * offline send shows a toast, starts no progress dialog and leaves the folder empty. setUp points
 * the property at this test's fresh folder and tearDown clears it again.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import server.MessageHandler;
import server.ReplacementServer;

/** Feedback, recommend and newsletter, sent from their More menu entries to the replacement server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {

	/**
	 * The rule creates a new folder around each test, before setUp runs, so getRoot is valid there
	 * and messages from earlier tests cannot show up in stored or nothingStored.
	 */
	@Rule
	public TemporaryFolder mMessages = new TemporaryFolder();

	@Before
	public void setUp() {
		// The server must be running before any screen sends; only then is the messages property
		// pointed at this test's folder.
		ReplacementServer.ensureStarted();
		System.setProperty(MessageHandler.MESSAGES_PROPERTY, mMessages.getRoot().getPath());
	}

	@After
	public void tearDown() {
		// Clearing the property keeps later tests from writing into a folder that the rule deletes
		// after this test.
		System.clearProperty(MessageHandler.MESSAGES_PROPERTY);
	}

	/**
	 * Runs the tasks that are due on the paused main looper, such as dialogs shown or results
	 * posted from other threads; no clock time passes.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the start screen, opens the screen of the More menu's row pHeadline. */
	static Activity openFromMore(String pHeadline) throws InterruptedException {
		// Each call launches the app anew through the splash screens, so one test can open several
		// screens in turn, as aMissingFieldIsNamedAndNothingIsSent does.
		Activity aGrid = StartTest.startToTheStartScreen();
		// start8 is the phone grid's tile used here for the More menu; TabletTest reaches it
		// through start5 instead.
		TravelMenuActivity aMore = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		return StartTest.open(WatchlistTest.tapRow(aMore, pHeadline));
	}

	/** Taps the button pButton and types pText into the dialog it opens, then taps OK. */
	static void enter(Activity pScreen, int pButton, String pText) {
		pScreen.findViewById(pButton).performClick();
		// The dialog may appear through a posted task, so the looper runs before
		// getLatestAlertDialog looks for it; the cast below needs the dialog's view to be the
		// EditText itself.
		idle();
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(aDialog).getView()).setText(pText);
		// Tapping OK runs the screen's address check; for a bad address the dialog opens again
		// instead of setting the field, as aBadAddressIsRefusedAndNothingIsSent shows.
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps "message", types pText into the text screen it opens and hands its result back. */
	static void writeMessage(Activity pScreen, String pText) {
		// The message field starts a text screen, which Robolectric only records; the test builds
		// that screen itself and hands its result back by hand.
		pScreen.findViewById(R.id.message_edit).performClick();
		Intent aRequest = shadowOf(pScreen).getNextStartedActivity();
		Activity aGetText = StartTest.open(aRequest);
		((EditText) aGetText.findViewById(R.id.get_text_edit)).setText(pText);
		aGetText.findViewById(R.id.get_text_done).performClick();
		// receiveResult calls the screen's onActivityResult with the code and intent that
		// get_text_done set, as the system would once the text screen finishes.
		shadowOf(pScreen).receiveResult(aRequest, shadowOf(aGetText).getResultCode(), shadowOf(aGetText).getResultIntent());
	}

	/** Taps pSend and waits, at most 10 s, for the result dialog; returns its message. */
	static String send(Activity pScreen, int pSend) throws InterruptedException {
		// The click must show a ProgressDialog at once; the loop then polls every 50 ms, at most
		// 200 times (10 s), until a newer dialog takes its place, while idle runs what the
		// background send posts back.
		pScreen.findViewById(pSend).performClick();
		Dialog aProgress = ShadowDialog.getLatestDialog();
		assertTrue(aProgress instanceof ProgressDialog);
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == aProgress; i++) {
			Thread.sleep(50);
			idle();
		}
		// The returned text is that of the newest alert dialog, which the tests compare with
		// send_email_ok.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The folder of the first stored message of pKind (feedback, recommend, newsletter). */
	static File messageDir(String pKind) {
		// Messages of a kind lie in numbered folders under its kind folder; feedback/1, for
		// example, is the first feedback message.
		return new File(MessageHandler.messagesDir(), pKind + "/1");
	}

	/** The parameters of the first stored message of pKind. */
	static Properties stored(String pKind) throws Exception {
		Properties aParams = new Properties();
		// MESSAGE_FILE is read as Java properties, so keys such as mailfrom and msg come back as
		// strings; try-with-resources closes the stream even when load throws.
		try (InputStream aIn = new FileInputStream(new File(messageDir(pKind), MessageHandler.MESSAGE_FILE))) {
			aParams.load(aIn);
		}
		return aParams;
	}

	/** Checks that the first message of pKind holds the picture pImageName.jpg of pScreen, byte for byte. */
	static void assertPictureStored(Activity pScreen, String pImageName, String pKind) throws Exception {
		// The expected bytes are the app's own copy in its files folder, under the name the screen
		// chose, and the actual ones the copy the server put into the message folder.
		assertArrayEquals(Files.readAllBytes(new File(pScreen.getFilesDir(), pImageName + ".jpg").toPath()),
				Files.readAllBytes(new File(messageDir(pKind), pImageName + ".jpg").toPath()));
	}

	static boolean nothingStored() {
		// list() gives null when the folder is missing or unreadable and an empty array when it
		// has no entries; both count as nothing stored.
		String[] aKinds = MessageHandler.messagesDir().list();
		return aKinds == null || aKinds.length == 0;
	}

	/** A photo in the gallery: a JPEG behind a content URI of the external images. */
	static Uri galleryPhoto() throws Exception {
		// writePhoto fills a temporary file in the app's cache with a photo, whose bytes are read
		// once into memory for the supplier below.
		File aPhoto = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		MyGuideTest.writePhoto(aPhoto, null, null);
		Uri aUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		byte[] aBytes = Files.readAllBytes(aPhoto.toPath());
		// a fresh stream each time, as a device's content resolver gives
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(aUri, () -> new ByteArrayInputStream(aBytes));
		return aUri;
	}

	@Test
	public void feedbackWithoutAPictureReachesTheServer() throws Exception {
		Activity aFeedback = openFromMore("Feedback");
		enter(aFeedback, R.id.mailfrom_edit, "anna.berg@example.org");
		// The typed line break must reach the server as #LB#, as the msg check below requires.
		writeMessage(aFeedback, "Schöne Grüße\nand thanks");
		assertEquals(aFeedback.getString(R.string.send_email_ok), send(aFeedback, R.id.send));

		Properties aMessage = stored("feedback");
		assertEquals("anna.berg@example.org", aMessage.getProperty("mailfrom"));
		assertEquals("Schöne Grüße#LB#and thanks", aMessage.getProperty("msg"));
		// contentcode, platform and lang are filled in by the app, not typed; demo_guide is the
		// bundled guide that StartTest sees unpacked.
		assertEquals("demo_guide", aMessage.getProperty("contentcode"));
		assertEquals("android", aMessage.getProperty("platform"));
		assertEquals("en", aMessage.getProperty("lang"));
		// Without a picture, the message folder holds the message file alone.
		assertEquals(1, messageDir("feedback").list().length);
	}

	@Test
	public void feedbackWithAGalleryPictureUploadsThePicture() throws Exception {
		Activity aFeedback = openFromMore("Feedback");
		enter(aFeedback, R.id.mailfrom_edit, "anna.berg@example.org");
		// Here the picture button starts the gallery pick directly, with no choice dialog before
		// it.
		aFeedback.findViewById(R.id.picture_choose).performClick();
		Intent aGallery = shadowOf(aFeedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, aGallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, aGallery.getData());
		// The result carries the content URI of galleryPhoto; the screen must read the picture
		// through the content resolver and show it.
		shadowOf(aFeedback).receiveResult(aGallery, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
		assertTrue(aFeedback.findViewById(R.id.contentdetailimagemyguide).isShown());
		assertEquals(aFeedback.getString(R.string.send_email_ok), send(aFeedback, R.id.send));

		Properties aMessage = stored("feedback");
		// With a picture and no typed message, msg holds the screen's text
		// send_email_feedback_text.
		assertEquals(aFeedback.getString(R.string.send_email_feedback_text), aMessage.getProperty("msg"));
		assertPictureStored(aFeedback, ((FeedbackActivity) aFeedback).mImageName, "feedback");
	}

	@Test
	public void aRecommendationWithACameraPhotoReachesTheServer() throws Exception {
		Activity aRecommend = openFromMore("Recommend");
		enter(aRecommend, R.id.mailfrom_edit, "anna.berg@example.org");
		enter(aRecommend, R.id.mailto_edit, "ben_k@example.net");
		// With the camera feature on, the picture button offers a list of sources; item 0 must
		// start the camera capture.
		shadowOf(aRecommend.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		aRecommend.findViewById(R.id.picture_choose).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent aCamera = shadowOf(aRecommend).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aCamera.getAction());
		// The capture request names its output file in EXTRA_OUTPUT; the test writes the photo
		// there itself and then reports RESULT_OK with no data intent.
		MyGuideTest.writePhoto(new File(((Uri) aCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null, null);
		shadowOf(aRecommend).receiveResult(aCamera, Activity.RESULT_OK, null);
		assertEquals(aRecommend.getString(R.string.send_email_ok), send(aRecommend, R.id.send));

		Properties aMessage = stored("recommend");
		assertEquals("ben_k@example.net", aMessage.getProperty("mailto"));
		assertEquals("anna.berg@example.org", aMessage.getProperty("mailfrom"));
		// No message was typed, so msg carries message_recommend_default.
		assertEquals(aRecommend.getString(R.string.message_recommend_default), aMessage.getProperty("msg"));
		assertEquals("demo_guide", aMessage.getProperty("contentcode"));
		assertPictureStored(aRecommend, ((RecommendActivity) aRecommend).mImageName, "recommend");
	}

	@Test
	public void aNewsletterSignUpReachesTheServer() throws Exception {
		Activity aNewsletter = openFromMore("Newsletter");
		assertEquals("Newsletter", aNewsletter.getTitle().toString());
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna Berg");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna.berg@example.org");
		assertEquals(aNewsletter.getString(R.string.send_email_ok), send(aNewsletter, R.id.nl_send));

		Properties aMessage = stored("newsletter");
		// The newsletter form sends the address as absender and the typed name as both empfaenger
		// and msg.
		assertEquals("anna.berg@example.org", aMessage.getProperty("absender"));
		assertEquals("Anna Berg", aMessage.getProperty("empfaenger"));
		assertEquals("Anna Berg", aMessage.getProperty("msg"));
		assertEquals("demo_guide", aMessage.getProperty("contentcode"));
	}

	/** Taps pSend and checks that the toast pMessage is shown and no send starts. */
	static void refused(Activity pScreen, int pSend, String pMessage) {
		// The toast is read straight after the click, without running the looper, so the refusal
		// has to be shown within the click itself.
		pScreen.findViewById(pSend).performClick();
		assertEquals(pMessage, ShadowToast.getTextOfLatestToast());
		// The latest dialog may be left from an earlier screen; the check only requires that it is
		// no progress dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void aMissingFieldIsNamedAndNothingIsSent() throws Exception {
		Activity aFeedback = openFromMore("Feedback");
		// Each screen lacks a different required field: Feedback its sender, Recommend its
		// receiver, Newsletter its name.
		refused(aFeedback, R.id.send, aFeedback.getString(R.string.send_email_mandatory_error));

		Activity aRecommend = openFromMore("Recommend");
		enter(aRecommend, R.id.mailfrom_edit, "anna.berg@example.org");
		refused(aRecommend, R.id.send, aRecommend.getString(R.string.send_email_mandatory_error));

		Activity aNewsletter = openFromMore("Newsletter");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna.berg@example.org");
		refused(aNewsletter, R.id.nl_send, aNewsletter.getString(R.string.send_email_mandatory_error));
		// nothingStored looks at the whole messages folder, covering all three screens at once.
		assertTrue(nothingStored());
	}

	@Test
	public void aBadAddressIsRefusedAndNothingIsSent() throws Exception {
		// the address dialogs warn and open again with the typed text; the address stays unset
		Activity aRecommend = openFromMore("Recommend");
		// This sender must fail the dialog's check, so the field is not set.
		enter(aRecommend, R.id.mailfrom_edit, "anna.berg@example");
		assertEquals(aRecommend.getString(R.string.my_guide_send_email_error), ShadowToast.getTextOfLatestToast());
		AlertDialog aAgain = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(aAgain.isShowing());
		assertEquals("anna.berg@example", ((EditText) shadowOf(aAgain).getView()).getText().toString());
		// Cancelling the reopened dialog leaves the sender unset, which is why the send below is
		// refused for a missing field and not a bad one.
		aAgain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// An address with a space is refused the same way, and the receiver's text view stays
		// hidden.
		enter(aRecommend, R.id.mailto_edit, "ben k@example.net");
		assertEquals(aRecommend.getString(R.string.my_guide_send_email_error), ShadowToast.getTextOfLatestToast());
		assertFalse(aRecommend.findViewById(R.id.mailto_text).isShown());
		refused(aRecommend, R.id.send, aRecommend.getString(R.string.send_email_mandatory_error));

		Activity aNewsletter = openFromMore("Newsletter");
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna Berg");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna.berg@@example.org");
		// On the newsletter form a bad address gets its own toast, send_email_from_error, in place
		// of the missing-field one.
		refused(aNewsletter, R.id.nl_send, aNewsletter.getString(R.string.send_email_from_error));
		assertTrue(nothingStored());
	}

	@Test
	public void withoutAConnectionNothingIsSent() throws Exception {
		ConnectivityManager aManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set before the screens open, both must refuse before any progress
		// dialog; the refusal text is checked as a literal, not a resource.
		shadowOf(aManager).setActiveNetworkInfo(null);
		Activity aFeedback = openFromMore("Feedback");
		enter(aFeedback, R.id.mailfrom_edit, "anna.berg@example.org");
		refused(aFeedback, R.id.send, "Internet Problem");

		Activity aNewsletter = openFromMore("Newsletter");
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna Berg");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna.berg@example.org");
		refused(aNewsletter, R.id.nl_send, "Internet Problem");
		assertTrue(nothingStored());
	}
}

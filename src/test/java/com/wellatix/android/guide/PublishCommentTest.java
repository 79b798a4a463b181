/*
 * Drives the publishing of the user's picture comments to the comments server: writing a comment
 * on a sight, logging in on a web screen, then checking what the server stored. The shadowed
 * WebView only records the addresses it is given. So the helpers fetch each page over HTTP
 * themselves, offer every address, redirect targets included, to the screen's WebViewClient, and
 * pass the finished web screen's result back to the publish screen. publish() accepts the terms,
 * taps publish and answers the result dialogs one after another. The server's upload folders and
 * the stored pictures are then read to see what was sent and how each picture is marked.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import server.CommentsHandler;
import server.ReplacementServer;

/** Logging in to the comments server, and publishing the user's comments there. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishCommentTest {

	/**
	 * Base address of the comments web app; the login, sign-in, logout, register and licence
	 * addresses in these tests are built from it.
	 */
	private static final String WEB_APP = "https://customermedia-webapp.guide-host.example/cm.php";

	@Rule
	public TemporaryFolder mServerData = new TemporaryFolder();

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// Each test points the comments handler at its own temporary folder, so uploads from one
		// test are not seen by the next.
		System.setProperty(CommentsHandler.COMMENTS_PROPERTY, mServerData.getRoot().getPath());
	}

	/** Writes a comment with a photo on the sight pHeadline and opens its publishing screen. */
	private static PublishCommentActivity commentOn(String pHeadline, String pText, Double pLatitude) throws Exception {
		TravelDetailActivity aDetail = CommentsTest.openSight(pHeadline);
		// A null latitude also sends a null longitude, which gives a photo with no position.
		return (PublishCommentActivity) StartTest.open(CommentsTest.writeComment(aDetail, pText, pLatitude, pLatitude == null ? null : 13.37));
	}

	private static WebView webView(Activity pWeb) {
		// The web screen's first content child is taken to be its WebView.
		return (WebView) ((ViewGroup) pWeb.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A request for the page of pUrl that does not follow redirects. */
	private static HttpURLConnection request(String pUrl) throws Exception {
		HttpURLConnection aConnection = (HttpURLConnection) new URL(pUrl).openConnection();
		// Without automatic redirects, go() sees each 302 and can offer its target to the screen,
		// as a real WebView would.
		aConnection.setInstanceFollowRedirects(false);
		return aConnection;
	}

	/** The page that the web screen shows first. */
	private static String firstPage(Activity pWeb) throws Exception {
		// Fetches the last address the screen was given and decodes the body as UTF-8.
		return new String(request(shadowOf(webView(pWeb)).getLastLoadedUrl()).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * What the web view does when its page goes on to pUrl: it asks the screen, then loads the page
	 * and follows a redirect the same way. Returns the page, null when the screen took the address.
	 */
	private static String go(Activity pWeb, String pUrl) throws Exception {
		WebView aView = webView(pWeb);
		// When the screen's client takes the address, the web view loads nothing, so null is
		// returned.
		if (shadowOf(aView).getWebViewClient().shouldOverrideUrlLoading(aView, pUrl)) {
			return null;
		}
		HttpURLConnection aConnection = request(pUrl);
		if (aConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
			// A relative Location header is resolved against pUrl, and its target goes through the
			// same check recursively. Only 302 is followed; any other code returns its body.
			return go(pWeb, new URL(new URL(pUrl), aConnection.getHeaderField("Location")).toString());
		}
		return new String(aConnection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Hands the result of the finished web screen pWeb, started by pRequest, to pPublish. */
	private static void answer(Activity pPublish, Intent pRequest, Activity pWeb) {
		assertTrue(pWeb.isFinishing());
		// receiveResult stands in for onActivityResult, passing the web screen's result code and
		// intent along with the intent that started it.
		shadowOf(pPublish).receiveResult(pRequest, shadowOf(pWeb).getResultCode(), shadowOf(pWeb).getResultIntent());
	}

	/** Logs in on pPublish's login form as pName. */
	static void logIn(Activity pPublish, String pName) throws Exception {
		pPublish.findViewById(R.id.btn_login).performClick();
		Intent aRequest = shadowOf(pPublish).getNextStartedActivity();
		Activity aWeb = StartTest.open(aRequest);
		// The login page must open on the web app's login address, with language, content code and
		// an ai parameter.
		assertTrue(shadowOf(webView(aWeb)).getLastLoadedUrl().startsWith(WEB_APP + "?p=login&lang=en&contentcode=demo_guide&ai="));
		assertTrue(firstPage(aWeb).contains("name=\"user\""));
		// Signing in must end at an address the screen takes itself, as the null shows; answer()
		// then requires the web screen to be finishing.
		assertNull(go(aWeb, WEB_APP + "?p=signin&lang=en&user=" + pName + "&password=secret"));
		answer(pPublish, aRequest, aWeb);
	}

	private static boolean shown(Activity pActivity, int pId) {
		return pActivity.findViewById(pId).getVisibility() == View.VISIBLE;
	}

	/** The dialogs shown since the first pFrom ones. */
	private static List<Dialog> dialogsSince(int pFrom) {
		// Starting the sublist at pFrom leaves out dialogs shown before the publish tap.
		return ShadowDialog.getShownDialogs().subList(pFrom, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Accepts the terms, taps publish and answers each result dialog with OK, waiting at most 10 s
	 * for each picture to be sent. Returns the dialogs' messages.
	 */
	static List<String> publish(Activity pPublish) throws InterruptedException {
		((CheckBox) pPublish.findViewById(R.id.agb_comment_accept)).setChecked(true);
		// Counting the dialogs already shown means only dialogs opened by this publish are looked
		// at.
		int aBefore = ShadowDialog.getShownDialogs().size();
		pPublish.findViewById(R.id.btn_publish_comment).performClick();
		List<String> aMessages = new ArrayList<String>();
		while (true) {
			boolean aSending = true;
			List<AlertDialog> aResults = new ArrayList<AlertDialog>();
			// Each pass polls up to 200 times 50 ms, about 10 s, while any new progress dialog is
			// still showing. All other new dialogs are collected, in the order shown, as result
			// dialogs.
			for (int i = 0; i < 200 && aSending; i++) {
				Thread.sleep(50);
				WatchlistTest.idle();
				aSending = false;
				aResults.clear();
				for (Dialog aDialog : dialogsSince(aBefore)) {
					if (aDialog instanceof ProgressDialog) {
						aSending |= aDialog.isShowing();
					} else {
						aResults.add((AlertDialog) aDialog);
					}
				}
			}
			// When no result dialog has appeared beyond those already answered, publishing is
			// over. With two pictures: the first pass finds one result and OK is tapped; the
			// second finds two and OK is tapped; the third finds two again and returns both
			// messages.
			if (aResults.size() == aMessages.size()) {
				return aMessages;
			}
			AlertDialog aResult = aResults.get(aMessages.size());
			aMessages.add(shadowOf(aResult).getMessage().toString());
			// Tapping OK may let the next picture's sending start, and the next pass waits for it.
			aResult.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	private static List<File> uploads() {
		File[] aUploads = new File(CommentsHandler.commentsDir(), "uploads").listFiles();
		// listFiles gives null when the uploads folder does not exist; that counts as no uploads.
		List<File> aFolders = new ArrayList<File>(aUploads == null ? new ArrayList<File>() : Arrays.asList(aUploads));
		// Sorting with null uses File's natural order by path name, so tests can index uploads in
		// a fixed order.
		aFolders.sort(null);
		return aFolders;
	}

	private static Properties upload(File pFolder) throws Exception {
		Properties aParams = new Properties();
		try (InputStream aIn = new FileInputStream(new File(pFolder, CommentsHandler.UPLOAD_FILE))) {
			// Each upload folder holds a properties file with the parameters the server received.
			aParams.load(aIn);
		}
		return aParams;
	}

	/** The pictures of the user's comment on the sight with code pCode. */
	private static List<TravelItem> images(String pCode) {
		// Reads the stored pictures from the list named after the sight's code.
		return ImpressionOverviewActivity.createImages(RuntimeEnvironment.getApplication(), null, "user_images_sights_" + pCode, null);
	}

	private static String sentToday() {
		// The sent mark expected on a picture: a fixed label plus today's date as day.month.year.
		return "Gesendet am: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	}

	@Test
	public void aCommentIsPublishedAfterLoggingInAndMarkedSent() throws Exception {
		PublishCommentActivity aPublish = commentOn("Old Tower", "A fine view", 52.5262);
		assertEquals(aPublish.getString(R.string.myguide_publish), aPublish.getTitle().toString());
		logIn(aPublish, "Anna");
		assertEquals(Arrays.asList(aPublish.getString(R.string.send_myguide_ok)), publish(aPublish));
		assertTrue(aPublish.isFinishing());
		// A single OK result finishes the publish screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(aPublish).getResultCode());

		TravelItem aImage = images("11").get(0);
		// After sending, the picture carries today's sent mark and the description cm1.
		assertEquals(sentToday(), aImage.getVmarketlink());
		assertEquals("cm1", aImage.getImgbeschreibung());
		assertEquals(1, uploads().size());
		Properties aUpload = upload(uploads().get(0));
		assertEquals("sights", aUpload.getProperty("content_type"));
		assertEquals("11", aUpload.getProperty("code"));
		assertEquals("Old Tower", aUpload.getProperty("headline"));
		assertEquals("A fine view", aUpload.getProperty("description"));
		assertEquals("A fine view", aUpload.getProperty("bild_kommentar"));
		assertEquals(52.5262, Double.parseDouble(aUpload.getProperty("geotag_latitude")), 0.0001);
		// The upload's image id and file name must match the stored picture's phone and image
		// fields. Its cmuser of 1 matches the user parameter stored at login, and the uploaded
		// original must equal the local file byte for byte.
		assertEquals(aImage.getPhone(), aUpload.getProperty("image_id"));
		assertEquals(aImage.getImage(), aUpload.getProperty("filename"));
		assertEquals("en", aUpload.getProperty("lang"));
		assertEquals("1", aUpload.getProperty("cmuser"));
		assertEquals("demo_guide/" + aImage.getImage() + "_org.jpg", aUpload.getProperty("uploadedfile"));
		assertArrayEquals(Files.readAllBytes(CommentsTest.guideFile(aImage.getImage() + "_org.jpg").toPath()),
				Files.readAllBytes(new File(uploads().get(0), aImage.getImage() + "_org.jpg").toPath()));
	}

	@Test
	public void myPicturesPublishesAllChosenComments() throws Exception {
		commentOn("Old Tower", "A fine view", 52.5262);
		commentOn("City Museum", "Old maps", 52.5231);

		Activity aGrid = StartTest.startToTheStartScreen();
		TravelMenuActivity aMore = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start8));
		ListActivity aMyPictures = (ListActivity) StartTest.open(WatchlistTest.tapRow(aMore, "My pictures"));
		WatchlistTest.waitForTheList(aMyPictures);
		// There is one row per commented sight, plus a last row "-" whose view carries the
		// publish-all button.
		assertEquals(Arrays.asList("Old Tower", "City Museum", "-"), WatchlistTest.headlines(aMyPictures.getListView()));
		ListView aRows = aMyPictures.getListView();
		assertEquals("Old Tower", CommentsTest.text(aRows.getAdapter().getView(0, null, aRows), R.id.menu_screen_2_header));
		View aPublishAll = aRows.getAdapter().getView(2, null, aRows).findViewById(R.id.new_my_guide);
		assertEquals(aMyPictures.getString(R.string.comments_publish_all), ((TextView) aPublishAll).getText().toString());
		aPublishAll.performClick();
		// The choice screen is kept as a controller so it can be paused and resumed after
		// publishing.
		ActivityController<PublishAllCommentsDetailActivity> aChoiceScreen = Robolectric.buildActivity(
				PublishAllCommentsDetailActivity.class, shadowOf(aMyPictures).getNextStartedActivity()).setup();
		Activity aChoice = aChoiceScreen.get();
		ListView aImages = (ListView) aChoice.findViewById(R.id.publish_all_list);
		// Both unsent pictures start out chosen.
		assertEquals(2, aImages.getCheckedItemCount());

		aChoice.findViewById(R.id.publish_all_send).performClick();
		Activity aPublish = StartTest.open(shadowOf(aChoice).getNextStartedActivity());
		logIn(aPublish, "Anna");
		String aOk = aPublish.getString(R.string.send_myguide_ok);
		// Two pictures give two OK dialogs, one after the other.
		assertEquals(Arrays.asList(aOk, aOk), publish(aPublish));
		assertTrue(aPublish.isFinishing());
		// Upload folders sort by name, and the expected codes show the folder for code 11 ahead of
		// the one for 12.
		assertEquals("11", upload(uploads().get(0)).getProperty("code"));
		assertEquals("12", upload(uploads().get(1)).getProperty("code"));

		// back on the choice, both are marked sent and can no longer be chosen
		aChoiceScreen.pause().resume();
		// After the pause and resume, the second row shows headline, comment and sent mark,
		// nothing is chosen, and the first row can no longer be chosen.
		assertEquals("City Museum: Old maps\n" + sentToday(), aImages.getItemAtPosition(1));
		assertEquals(0, aImages.getCheckedItemCount());
		assertFalse(aImages.getAdapter().isEnabled(0));
	}

	@Test
	public void theUserLogsInOnTheFormAndOutOnTheProfile() throws Exception {
		PublishCommentActivity aPublish = commentOn("Old Tower", "A fine view", 52.5262);
		assertTrue(shown(aPublish, R.id.btn_login));
		logIn(aPublish, "Anna");
		// Logging in stores a logged-in flag and a user parameter of the form &cmuser=1&cmkey=
		// followed by hex digits.
		assertEquals("true", TTG_App.loadProp(aPublish, TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN));
		String aUser = TTG_App.loadProp(aPublish, TTG_App.PROP_COMMENTS_USER_URL_PARA);
		assertTrue(aUser, aUser.matches("&cmuser=1&cmkey=[0-9a-f]+"));
		assertTrue(shown(aPublish, R.id.btn_publish_comment) && shown(aPublish, R.id.btn_profile) && shown(aPublish, R.id.btn_logout));
		assertFalse(shown(aPublish, R.id.btn_login) || shown(aPublish, R.id.btn_register));

		// the profile page knows the user and logs out
		aPublish.findViewById(R.id.btn_profile).performClick();
		Intent aRequest = shadowOf(aPublish).getNextStartedActivity();
		Activity aProfile = StartTest.open(aRequest);
		assertTrue(firstPage(aProfile).contains("Logged in as Anna."));
		// Logging out on the profile page ends at an address the screen takes. Afterwards the
		// stored user parameter reads 0 and the login button is back.
		assertNull(go(aProfile, WEB_APP + "?p=logout"));
		answer(aPublish, aRequest, aProfile);
		assertEquals("0", TTG_App.loadProp(aPublish, TTG_App.PROP_COMMENTS_USER_URL_PARA));
		assertTrue(shown(aPublish, R.id.btn_login) && !shown(aPublish, R.id.btn_publish_comment));

		// after registering, the login form opens
		aPublish.findViewById(R.id.btn_register).performClick();
		aRequest = shadowOf(aPublish).getNextStartedActivity();
		Activity aRegister = StartTest.open(aRequest);
		assertTrue(firstPage(aRegister).contains("name=\"user\""));
		assertNull(go(aRegister, WEB_APP + "?p=register&lang=en&user=Ben&password=secret"));
		answer(aPublish, aRequest, aRegister);
		// After registering, the publish screen starts another web screen on the login address.
		assertTrue(shadowOf(aPublish).getNextStartedActivity().getStringExtra("web_url").startsWith(WEB_APP + "?p=login"));
	}

	@Test
	public void nothingIsSentWithoutALoginTheTermsOrAPhotoWithAPosition() throws Exception {
		// a camera photo without a position
		PublishCommentActivity aPublish = commentOn("Old Tower", "At night", null);
		// Without a position the picture's latitude stays null, and the publish button stays
		// hidden until login.
		assertNull(images("11").get(0).getLatitude());
		assertFalse(shown(aPublish, R.id.btn_publish_comment));
		logIn(aPublish, "Anna");

		((CheckBox) aPublish.findViewById(R.id.agb_comment_accept)).setChecked(false);
		aPublish.findViewById(R.id.btn_publish_comment).performClick();
		// With the terms box unticked, tapping publish only shows a toast.
		assertEquals(aPublish.getString(R.string.agb_not_accepted), ShadowToast.getTextOfLatestToast());
		// showAGB opens the licence page in a web screen.
		aPublish.showAGB(null);
		assertTrue(shadowOf(aPublish).getNextStartedActivity().getStringExtra("web_url").startsWith(WEB_APP + "?p=lizenz"));

		// publish() ticks the box again, yet no result dialog appears. Only an error toast is
		// shown, and the server gets no upload.
		assertEquals(new ArrayList<String>(), publish(aPublish));
		assertEquals(aPublish.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
		assertTrue(uploads().isEmpty());
	}

	@Test
	public void aFailedUploadIsShownAndNotMarkedSent() throws Exception {
		TravelDetailActivity aTower = CommentsTest.openSight("Old Tower");
		CommentsTest.writeComment(aTower, "Stairs", 52.5262, 13.37);
		// Two comments go on one sight; the second one opens the publish screen, and publishing
		// from it yields one result per picture.
		PublishCommentActivity aPublish = (PublishCommentActivity) StartTest.open(CommentsTest.writeComment(aTower, "Bells", 52.5263, 13.37));
		logIn(aPublish, "Anna");
		String aSecond = images("11").get(1).getImage();
		// Deleting the second picture's original file makes its sending fail.
		assertTrue(CommentsTest.guideFile(aSecond + "_org.jpg").delete());

		// the second picture cannot be read: only the first is sent, and both keep their places
		assertEquals(Arrays.asList(aPublish.getString(R.string.send_myguide_ok), aPublish.getString(R.string.error_occurred)),
				publish(aPublish));
		assertFalse(aPublish.isFinishing());
		List<TravelItem> aImages = images("11");
		assertEquals(Arrays.asList("Stairs", "Bells"), Arrays.asList(aImages.get(0).getHeadline(), aImages.get(1).getHeadline()));
		assertEquals(sentToday(), aImages.get(0).getVmarketlink());
		assertNull(aImages.get(1).getVmarketlink());

		// the server refuses a user it does not know
		Files.write(CommentsTest.guideFile(aSecond + "_org.jpg").toPath(), new byte[] { 1, 2, 3 });
		// The original is restored with three bytes, and the stored user parameter gets a key the
		// server rejects.
		TTG_App.saveProp(aPublish, TTG_App.PROP_COMMENTS_USER_URL_PARA, "&cmuser=1&cmkey=0");
		assertEquals(Arrays.asList("Please log in to publish pictures."), publish(aPublish));
		assertNull(images("11").get(1).getVmarketlink());
		// The refusal leaves the second picture unmarked and adds no upload folder.
		assertEquals(1, uploads().size());
	}
}

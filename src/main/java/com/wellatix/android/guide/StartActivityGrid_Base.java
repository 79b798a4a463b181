/*
 * Builds and runs the app's start screen: a grid of menu icons read from travel content files,
 * header and background images loaded from the app's files directory, optional teaser buttons,
 * search entry, ads and in-app billing, update checks, and push messages. Icons, teasers and
 * dialogs all turn a TravelItem into an Intent through lookupContext, which asks DisplayController
 * and caches the answer in mContextMap. onCreate sets up billing, builds the layout, reloads the
 * search index, creates the update checker and registers for push. onResume refreshes the search
 * index when flagged, checks Play services on tablets, schedules the interstitial and starts
 * update checks. onDestroy recycles bitmaps and undoes the billing, update-check and push setup.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.smartadserver.android.library.SASInterstitialView;
import com.wellatix.android.guide.content.StartAdapter;
import com.wellatix.android.guide.gcm.AlertDialogManager;
import com.wellatix.android.guide.gcm.ServerUtilities;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.helper.TeaserXML;
import com.wellatix.android.guide.helper.UpdateChecker;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivityGrid_Base extends SherlockActivity implements SearchView.OnQueryTextListener {

	/**
	 * Filled only by initAdapter, from main_menu_travel with the search entry removed.
	 */
	private ListAdapter mListAdapter;

	/**
	 * Every Intent computed by lookupContext is stored here under its item. A later lookup for an
	 * equal item replaces the earlier entry.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	public final String PRESENT_IN_MODAL = "present_in_modal";
	/**
	 * Set in onCreate on tablets and set again by initDestinationImage, so it points at the
	 * grid_background view of the current layout.
	 */
	public ImageView bgImageView;

	private SASInterstitialView mInterstitialView;
	/**
	 * Text of the launch intent's "Internet" extra, shown as a toast by initGridView.
	 */
	public String internetMessage;

	ViewTreeObserver observer;
	ViewTreeObserver.OnPreDrawListener viewTreeObserver;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Phones always set up the billing helper. Tablets do so only in the pass that runs in
		// landscape. Failures are printed so that startup continues.
		if (!TabletHelper.isTablet(getApplicationContext())) {
			try {
				AdHelper.setupIabHelper(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				try {
					AdHelper.setupIabHelper(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		AdHelper.setStartTime(Calendar.getInstance());

		// On a tablet started in portrait, this request can recreate the activity in landscape,
		// and only that second pass sets up billing above.
		if (TabletHelper.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// onCreate runs on the UI thread, so runOnUiThread inside initGridView runs the layout
		// build at once. That is why findViewById below already sees the start layout.
		initGridView();

		if (TabletHelper.isTablet(getApplicationContext())) {
			if (findViewById(R.id.grid_background) != null) {
				bgImageView = (ImageView) findViewById(R.id.grid_background);
			}
		}

		// Search index reset: clear the item map, mark it unloaded, load it again from resources,
		// then clear the flag. onResume repeats the same four steps when hasToBeUpdated has been
		// set.
		SearchItems.getInstance().delmTravelItemMap();
		SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), this);
		SearchItems.hasToBeUpdated = false;

		// check update
		updateThread = new UpdateChecker(this);

		 // Registers the push receiver first, then shows any push_msg extra carried by the intent
		 // that launched the activity.
		 initPush();
		 showPush(getIntent());

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (SearchItems.hasToBeUpdated) {
			SearchItems.getInstance().delmTravelItemMap();
			SearchItems.getInstance().setmLoaded(false);
			SearchItems.getInstance().ensureLoaded(getResources(), getPackageName(), this);
			SearchItems.hasToBeUpdated = false;
		}
		// Only tablets check Play services. If they are missing and the error can't be recovered,
		// the activity finishes.
		if (TabletHelper.isTablet(this)) {
			checkGooglePlayServicesVersion();
		}

		// The Handler is created on the UI thread, so the interstitial loads on that thread 2000
		// ms after resume.
		if (AdHelper.showInterstitial(this) == true) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					showInterstitial();
				}
			}, 2000);
		}

		// Runs on every resume, so the check starts again each time the screen comes back.
		updateThread.checkForUpdates(3000);
	}

	/**
	 * A new interstitial view is built on each call. Tablet and phone differ only in the second
	 * loadAd argument.
	 */
	private void showInterstitial() {
		mInterstitialView = new SASInterstitialView(this);
		
		if (TabletHelper.isTablet(this)) {
			Log.i("Kasimir", "Ja, ist ein Tablet");
			mInterstitialView.loadAd(65079, "499229", 18777, true, "startup");

		} else {
			Log.i("Kasimir", "Nein, ist kein Tablet");
			mInterstitialView.loadAd(65079, "499236", 18777, true, "startup");
		}
		
	}

	/**
	 * Marks its own launch intent with force_finish="true" and returns it as RESULT_OK, so a
	 * caller that started this screen for a result can tell that the user backed out.
	 */
	@Override
	public void onBackPressed() {
		Intent lIntent = getIntent();
		lIntent.putExtra("force_finish", "true");
		setResult(RESULT_OK, lIntent);
		finish();
	}

	/**
	 * Returns the app name unless author.tlc has at least one item, in which case it returns that
	 * first item's category. As a side effect, it gives the parent of the window title view the
	 * headline_bg background. Any exception keeps the title found so far.
	 */
	public String getMenuTitle() {
		String title = getString(R.string.app_name);
		try {
			TravelContent mainTlc = TravelContentRepository.readContent(getApplicationContext(), "author.tlc");
			Log.d("getMenuTitle", "OR " + mainTlc);
			if (mainTlc != null) {
				if (mainTlc.getTravelItems() != null && mainTlc.getTravelItems().size() > 0) {

					TravelItem mainTi = mainTlc.getTravelItems().get(0);

					title = mainTi.getCat();
				}
			}

			View aTitle = getWindow().findViewById(android.R.id.title);
			if (aTitle != null) {
				View titleBar = (View) aTitle.getParent();
				titleBar.setBackgroundResource(R.drawable.headline_bg);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return title;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Returning false means no options menu is shown.
		return (false);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result;

		// MenuActionsHelper gets the first chance at the item. The home item finishes the activity
		// and still goes to the superclass.
		if (MenuActionsHelper.onSelect(this, item)) {

			result = (true);
		} else {

			if (item.getItemId() == android.R.id.home) {

				finish();
			}

			result = (super.onOptionsItemSelected(item));
		}

		return (result);
	}

	/**
	 * Alternative list-style start screen using the main layout, not the grid layout built by
	 * initGridView.
	 */
	void initListView() {

		setContentView(R.layout.main);
		initAdapter();
		initList();
	}

	private void initHeaderImage() {
		String filename;

		// Tablet header: the @2x file is used only when the width is over 1400 px (for example
		// 2560 → @2x, 1280 → plain). The files live under files/<content code>/.
		if (TabletHelper.isTablet(getApplicationContext())) {
			ImageView headerImage = (ImageView) findViewById(R.id.header);

			String contentcode = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE);

			DisplayMetrics metrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String imageFile;

			if (metrics.widthPixels > 1400) {
				imageFile = "tablet_start_header@2x.png";
			} else {
				imageFile = "tablet_start_header.png";
			}

			filename = getFilesDir() + "/" + contentcode + "/" + imageFile;

			File imgFile = new File(filename);

			InputStream aInputStream;
			try {
				aInputStream = new FileInputStream(imgFile);
				BufferedInputStream buf = new BufferedInputStream(aInputStream);
				Bitmap bMap = BitmapFactory.decodeStream(buf);

				headerImage.setImageBitmap(bMap);

			} catch (FileNotFoundException e) {
				// Only a missing file is caught on the tablet path. The header then keeps whatever
				// the layout gives it.
				e.printStackTrace();
			}
		} else {
			ImageView aImageView = (ImageView) findViewById(R.id.start_header_image_view);
			try {

				final String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);

				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				String aFileNameNew;
				// Phone header: widths of 480 px or more take the @2x file (480 → @2x, 320 →
				// plain).
				if (metrics.widthPixels >= 480) {
					aFileNameNew = currentContentCode + "/" + "start_header@2x.png";

				} else {
					aFileNameNew = currentContentCode + "/" + "start_header.png";
				}

				File destinationImageFile = new File(this.getFilesDir(), aFileNameNew);
				Bitmap bMap = BitmapFactory.decodeFile(destinationImageFile.getAbsolutePath());

				// decodeFile returns null when the file is missing or can't be decoded, and this
				// call then throws into the catch below, leaving the image unset. Marking the
				// bitmap as 160 dpi makes the view scale it by the screen density.
				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

				aImageView.setImageBitmap(bMap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the main menu picture. On tablets it goes into grid_background, replacing any
	 * size-specific drawable that setGridLayoutBackground put there. On phones it goes into
	 * destinationimage.
	 */
	protected void initDestinationImage() {

		String filename;

		if (TabletHelper.isTablet(getApplicationContext())) {

			String contentcode = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE);

			filename = getFilesDir() + "/" + contentcode + "/tablet_img_main_menu@2x.jpg";

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics); // damit Image kleiner geladen wird

			// Widths up to 1024 px take the smaller file (1024 → plain, 1280 → @2x).
			if (metrics.widthPixels < 1025) {
				filename = getFilesDir() + "/" + contentcode + "/tablet_img_main_menu.jpg";
			}

			File imgFile = new File(filename);

			InputStream aInputStream;
			try {
				aInputStream = new FileInputStream(imgFile);
				BufferedInputStream buf = new BufferedInputStream(aInputStream);
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				
				bgImageView = (ImageView) findViewById(R.id.grid_background);
				bgImageView.setImageBitmap(bMap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			ImageView aImageView = (ImageView) findViewById(R.id.destinationimage);
			try {

				final String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);

				String aFileNameNew = currentContentCode + "/" + "img_main_menu.jpg";
				File destinationImageFile = new File(this.getFilesDir(), aFileNameNew);

				Bitmap bMap = null;
				bMap = BitmapFactory.decodeFile(destinationImageFile.getAbsolutePath());

				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				aImageView.setImageBitmap(bMap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The order inside the runnable matters. The DisplayController reset comes before any intent
	 * lookup. setContentView must come before every findViewById. The background drawable is set
	 * before initDestinationImage may overwrite it. The shared animation is created before the
	 * icons whose click listeners use it.
	 */
	protected void initGridView() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initProjectDisplayController();

				setContentView(R.layout.start);

				setGridLayoutBackground();
				initDestinationImage();
				initHeaderImage();
				createAnimation();
				initIconsAndActions();
				initTeaser();
			}
		});

		// Runs after the layout runnable, because that runnable has already run on the UI thread.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			internetMessage = extras.getString("Internet");
		}

		if (internetMessage != null) {
			Toast.makeText(this, internetMessage, 5).show();
		}
	}



	/**
	 * Reads main_buttons.tlc. If it loads, each item adds one image to teaserLayout. The image is
	 * named by the item's icon, and its padding and parent alignment rules come from a TeaserXML
	 * looked up by the item code. Clicking the image opens the item's intent.
	 */
	private void initTeaser() {

		TravelContent aTeaserContent = null;

		try {
			aTeaserContent = TravelContentRepository.readContent(this, "main_buttons.tlc", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (aTeaserContent != null) {
			Log.d("LIB", "START teaser is required ");

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.teaserLayout);

			for (final TravelItem item : aTeaserContent.getTravelItems()) {
				Log.d("LIB", "START teaser is required found item");

				//GET ATTRIBS
				TeaserXML xml = new TeaserXML(this, item.getCode());

				// CREATE VIEW
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				Drawable imageToShow = null;

				//SET IMAGE
				int resID = getResources().getIdentifier(item.getIcon(), "drawable", getPackageName());
				// getIdentifier returns 0 for an unknown name. The image then stays null and only
				// the padding shows.
				if (resID != 0) {
					imageToShow = getResources().getDrawable(resID);
				}

				//CREATE VIEW
				ImageView imageView = new ImageView(this);
				imageView.setImageDrawable(imageToShow);
				imageView.setPadding(xml.getPadding_left(), xml.getPadding_top(), xml.getPadding_right(),
						xml.getPadding_bottom());

				if (xml.isAlign_left())
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				if (xml.isAlign_top())
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				if (xml.isAlign_right())
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				if (xml.isAlign_bottom())
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				if (xml.isCenter_horizontal())
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				if (xml.isCenter_vertical())
					params.addRule(RelativeLayout.CENTER_VERTICAL);


				layout.addView(imageView, params);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = lookupContext(item);
						// lookupContext can return null, and then nothing opens.
						if (intent == null) {
							return;
						}
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Clears the static subController before anything asks DisplayController for an intent. A
	 * subclass can override this to install its own controller.
	 */
	public void initProjectDisplayController() {
		DisplayController.subController = null;
	}

	protected void setGridLayoutBackground() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("Breite", " " + dm.widthPixels);
		Log.e("Hoehe", " " + dm.heightPixels);

		ImageView aImageView = (ImageView) findViewById(R.id.grid_background);
		// The drawable name is built from the exact screen size, e.g. 1280×800 looks up
		// menu_background_1280_800. When no such drawable exists, the layout's own image stays.
		int aIdentifier = getResources().getIdentifier(
				"menu_background_" + dm.widthPixels + "_" + dm.heightPixels, "drawable", getPackageName());
		if (aIdentifier != 0) {
			aImageView.setImageResource(aIdentifier);
		}

	}

	protected Animation animation;

	/**
	 * A single 100 ms fade from 0.6 to 1.0 alpha, shared by every icon. Each click calls
	 * initialize again with the clicked view's sizes before starting it.
	 */
	private void createAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0.6f, 1.0f);
		anim.setDuration(100);
		animation = anim;
	}

	/**
	 * Tablets read the stored start menu first and fall back to the raw resource. Phones always
	 * use raw main_menu_travel. Items 1–8 fill slots start1–start8 with icon and label, items 9–12
	 * fill start9–start12 through the second-navigation variant, and a 13th item ends the method.
	 * A null content or a missing slot throws into the catch, which logs it and skips the
	 * remaining items.
	 */
	public void initIconsAndActions() {
		List<TravelItem> aStartLinks = Collections.emptyList();

		try {
			TravelContent aStartContent;
			if (TabletHelper.isTablet(getApplicationContext())) {
				aStartContent = TravelContentRepository.readContent(this,
						"gttg2_tablet_start_menu_travel", null);

				if (aStartContent == null) {
					aStartContent = TravelContentRepository.readContent(getResources(),
							R.raw.gttg2_tablet_start_menu_travel, null);
				}

			} else {
				aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
			}
			aStartLinks = aStartContent.getTravelItems();

			int count = 1;
			for (final TravelItem aTravelItem : aStartLinks) {
				if (count <= 12) {
					// Each lookupContext is posted to the main looper, so every item's intent is
					// computed and cached after the layout build finishes.
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							lookupContext(aTravelItem);
						}
					});
					// Modification UI
					if (count < 9) {
						initIconAndAction(count, aTravelItem);
						count++;
					} else {

						initIconAndActionSecondNavi(count, aTravelItem);
						count++;
					}
				} else {
					return;
				}
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}
	}

	/**
	 * Needs a view with id "start"+count holding start_icon and start_label. An AR item shows the
	 * info dialog first, while PROP_AR_INFO is not "no". showArInfo stores "no", so the dialog
	 * appears only once.
	 */
	public void initIconAndAction(int count, final TravelItem pTravelItem) {

		int identifier = getResources().getIdentifier("start" + count, "id", getPackageName());
		View aView = findViewById(identifier);
		aView.setClickable(true);

		aView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ImageView aImageView = (ImageView) view.findViewById(R.id.start_icon);

				animation.initialize(aImageView.getWidth(), aImageView.getHeight(), view.getWidth(),
						view.getHeight());
				aImageView.startAnimation(animation);

				if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar")) {
					String aProp = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_AR_INFO);
					if (!aProp.equals("no")) {
						showArInfo(pTravelItem);
						return;
					}
				}

				Intent aIntent = lookupContext(pTravelItem);
				StartActivityGrid_Base.this.startActivity(aIntent);
			}

		});

		ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);
		int aIconResourceId = 0;
		if (pTravelItem.getIcon() != null) {
			aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
		}

		// An unknown or missing icon name clears the image, so a reused slot shows no stale icon.
		if (0 != aIconResourceId) {
			aImageView.setImageResource(aIconResourceId);
		} else {
			aImageView.setImageDrawable(null);
		}

		TextView aTextView = (TextView) aView.findViewById(R.id.start_label);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		aTextView.setText(pTravelItem.getHeadline());

	}

	/**
	 * Same click handling as initIconAndAction, except that an intent with the search action opens
	 * the system search UI instead. Tablets show an icon and no label. Phones show only the
	 * headline, prefixed with "» ", in start_label_second.
	 */
	public void initIconAndActionSecondNavi(int count, final TravelItem pTravelItem) {

		int identifier = getResources().getIdentifier("start" + count, "id", getPackageName());
		View aView = findViewById(identifier);
		aView.setClickable(true);
		aView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ImageView aImageView = (ImageView) view.findViewById(R.id.start_icon);

				animation.initialize(aImageView.getWidth(), aImageView.getHeight(), view.getWidth(),
						view.getHeight());
				aImageView.startAnimation(animation);

				if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar")) {
					String aProp = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_AR_INFO);
					if (!aProp.equals("no")) {
						showArInfo(pTravelItem);
						return;
					}
				}

				Intent aIntent = lookupContext(pTravelItem);
				// lookupContext can return null, and then nothing opens.
				if (aIntent == null) {
					return;
				}

				if (aIntent.getAction() != null && aIntent.getAction().equals("android.intent.action.SEARCH")) {

					onSearchRequested();

				} else {
					StartActivityGrid_Base.this.startActivity(aIntent);
				}
			}
		});
		int aIconResourceId = 0;
		if (TabletHelper.isTablet(getApplicationContext())) {
			ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);

			if (pTravelItem.getIcon() != null) {

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Prefers the name with "2x" appended and falls back to the plain name, e.g. icon
				// "map" tries map2x, then map.
				aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon() + "2x", "drawable",
						getPackageName());

				if (aIconResourceId == 0) {
					aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
							getPackageName());
				}

			}

			if (0 != aIconResourceId) {
				aImageView.setImageResource(aIconResourceId);
			} else {
				aImageView.setImageDrawable(null);
			}

		} else {
			Log.d("StartActivityGrid", "GTTG initIconAndActionSecondNavi " + pTravelItem.getHeadline());

			TextView aTextView = (TextView) aView.findViewById(R.id.start_label_second);
			aTextView.setText("» " + pTravelItem.getHeadline());

		}
	}

	/**
	 * A ViewStub can inflate only once, so this must be called a single time per layout.
	 */
	void initFooter() {

		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_home);
		View aView = aViewStub.inflate();
		FooterHelper.adaptAll(this, aView);
	}

	/**
	 * Builds the list adapter from main_menu_travel without the search entry. A screentype that is
	 * not a ScreenType constant makes valueOf throw, and the catch then leaves the adapter unset.
	 */
	void initAdapter() {

		List<TravelItem> aStartLinks = Collections.emptyList();

		try {
			TravelContent aStartContent = TravelContentRepository.readContent(getResources(),
					R.raw.main_menu_travel, null);

			aStartLinks = aStartContent.getTravelItems();

			for (final TravelItem aTravelItem : aStartLinks) {
				if (aTravelItem.getScreentype() != null) {
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
					if (ScreenType.menu_screen_search == aScreenType) {

						// Removing an element while a for-each loop runs would break the next
						// iteration. The break ends the loop at once, so only items before the
						// search entry get their lookup posted.
						aStartLinks.remove(aTravelItem);

						break;
					}
				}
				final Handler handler = new Handler();

				handler.post(new Runnable() {
					public void run() {
						lookupContext(aTravelItem);
					}
				});
			}

			mListAdapter = new StartAdapter(this, R.layout.menu_screen_main, aStartLinks);

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}
	}

	void initList() {
		final TravelItem aTravelItem = new TravelItem();
		aTravelItem.setImage("img_main_menu");
	}

	/**
	 * Synchronized because both posted runnables and click handlers call it. Any exception from
	 * DisplayController is logged and null is returned, so callers that start the intent directly
	 * depend on the lookup succeeding.
	 */
	protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
		Intent result = null;
		if (null == result) {
			try {
				result = DisplayController.handle(this, pTravelItem);

				mContextMap.put(pTravelItem, result);
			} catch (Exception e) {
				Log.e(StartActivityGrid_Base.class.getName(), "failed to show load travelitem context", e);
			}
		}

		return (result);

	}

	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long arg3) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		final Intent aIntent = lookupContext(aTravelItem);
		startActivity(aIntent);
	}

	/**
	 * Opens TravelDetailDialog for the first item of the given raw content, with pDescription as
	 * its title. If the load fails, nothing is started.
	 */
	public void showTravelDialog(final int pContentResource, final String pDescription) {

		Intent aIntent;
		try {

			TravelContent aContent = TravelContentRepository.readContent(this.getResources(),
					pContentResource, null);
			TravelItem aTravelItem = aContent.getTravelItems().get(0);
			aIntent = new Intent(this, TravelDetailDialog.class);
			aIntent.putExtra("tlc.title", pDescription);
			aIntent.putExtra("tlc.travelitem", aTravelItem);

		} catch (Exception ex) {
			Log.e(StartActivity.class.getName(), "failed to load detail screen", ex);
			return;
		}

		try {
			startActivity(aIntent);
		} catch (Exception ex) {
			// retry with the dialog class inside this package, then inside its "ttg" subpackage
			try {
				// For a package name p, the first retry targets p.TravelDetailDialog. The second
				// targets pttg.TravelDetailDialog, because "ttg" is appended with no dot.
				String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e1) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName() + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e2) {
					Log.e(StartActivity.class.getName(), "failed to load detail screen", e2);
				}
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		// Returning false lets the SearchView carry out its default handling as well.
		startSearch(query, this);

		return (false);
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		return (false);
	}

	/**
	 * A null query does nothing. Otherwise SearchActivity gets the search action, a true boolean
	 * under the action's name and the query text.
	 */
	static void startSearch(final CharSequence pQuery, final Activity pActivity) {
		if (pQuery != null) {
			Intent aIntent = new Intent(pActivity, SearchActivity.class);
			aIntent.setAction(Intent.ACTION_SEARCH);
			aIntent.putExtra(Intent.ACTION_SEARCH, true);
			aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
			pActivity.startActivity(aIntent);
		}
	}

	@Override
	protected void onDestroy() {

		// Each image view that exists in the current layout has its bitmap recycled and cleared
		// before the activity goes.
		if (findViewById(R.id.destinationimage) != null) {
			cleanImage((ImageView) findViewById(R.id.destinationimage));
		}
		if (findViewById(R.id.imageView1) != null) {
			cleanImage((ImageView) findViewById(R.id.imageView1));
		}

		if (findViewById(R.id.grid_background) != null) {
			cleanImage((ImageView) findViewById(R.id.grid_background));
		}

		if (findViewById(R.id.header) != null) {
			cleanImage((ImageView) findViewById(R.id.header));
		}

		AdHelper.closeBillingHelper();

		updateThread.stopCheck();
		System.gc();
		AdHelper.saveTimeOnDestroy(this);

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		unregisterPush();

		super.onDestroy();
	}

	/**
	 * Set only while the app-server registration from initPush runs. onPostExecute clears it, so
	 * onDestroy cancels only a task that is still pending.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	/* push
	 * Unregister the push message receiver and release the GCM registrar. */
	protected void unregisterPush() {
		// unregisterReceiver throws if the receiver was never registered, for example when
		// initPush failed before registering it. The catch absorbs that.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* push
	 * Receiving push messages */

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Registered in initPush under the C2D_MESSAGE permission. Each broadcast's "message"
		// extra is shown in an alert.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			new AlertDialogManager().showAlertDialog(context, "Travelguide", newMessage);
		}
	};

	/**
	 * Only BitmapDrawables are recycled. The drawable is then cleared, so the view never draws a
	 * recycled bitmap.
	 */
	private void cleanImage(ImageView pImageView) {
		if (pImageView != null) {
			Drawable drawable = pImageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					Log.d("TOC", "Splash Recycle image");
					bitmap.recycle();
				}

			}
			pImageView.setImageDrawable(null);
		}
	}

	private void checkGooglePlayServicesVersion() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) return;

		// A recoverable error shows Google's fix-up dialog under request code 1. Otherwise the
		// user sees a toast and the activity finishes.
		if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			Dialog dlg = GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
			dlg.show();
		} else {
			Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * onActivityResult forwards only request code 10001, to AdHelper.
	 */
	private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10001) {
			AdHelper.onResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The flag is saved before the dialog opens, so the AR info appears once even if the dialog is
	 * never confirmed. The dialog can't be cancelled, and OK opens the item.
	 */
	protected void showArInfo(final TravelItem pTravelItem) {
		TTG_App.saveProp(this, TTG_App.PROP_AR_INFO, "no");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ar_info);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface arg0, final int arg1) {
				Intent aIntent = lookupContext(pTravelItem);
				// lookupContext can return null, and then nothing opens.
				if (aIntent == null) {
					return;
				}
				StartActivityGrid_Base.this.startActivity(aIntent);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	UpdateChecker updateThread = null;

	/**
	 * The GCM device and manifest checks run before the receiver is registered. An already stored
	 * registration id leads only to the app-server registration in the background. An empty id
	 * asks GCM to register, and the resulting id is handled outside this class.
	 */
	protected void initPush() {
		// Make sure the device has the proper dependencies.

		final String SERVER_URL = "https://push.registry.example/register_device.php?user=apns-provider&passwd=YOUR_PASSWORD&devicetoken=";
		final String SENDER_ID = "YOUR_GCM_SENDER_ID";

		checkNotNull(SERVER_URL, "SERVER_URL");

		checkNotNull(SENDER_ID, "SENDER_ID");

		GCMRegistrar.checkDevice(this);

		GCMRegistrar.checkManifest(this);

		// Register custom Callbacks
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.wellatix.android.guide.gcm.DISPLAY_MESSAGE"),
				getPackageName() + ".permission.C2D_MESSAGE", null);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			// Device is already registered on GCM.
			// Register with the app server, but not in the UI thread.
			// The task is cancelled in onDestroy(),
			// hence the use of AsyncTask instead of a raw thread.

			final StartActivityGrid_Base base = this;
			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					boolean registered = ServerUtilities.register(base, regId);
					// Registering with the app server failed, so
					// unregister the device from GCM.
					if (!registered) {
						GCMRegistrar.unregister(base);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					StartActivityGrid_Base.this.mRegisterTask = null;
				}
			};
			// The three nulls fill the Void varargs, which doInBackground ignores.
			mRegisterTask.execute(null, null, null);
		}

	}

	/**
	 * Fails at once with "push config error " plus the setting name when a push setting is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException("push config error " + name);
		}
	}

	/**
	 * getIntent keeps returning the original intent here, so the push message is read from the
	 * newly delivered one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("gcm xxxxx", "onnewIntent startGrid base");

		showPush(intent);
	}

	/**
	 * Shows the "push_msg" extra in an alert titled "Travelguide" when present. Any error while
	 * reading extras is printed and ignored.
	 */
	private void showPush(Intent intent) {
		try {

			if (intent.getExtras() != null) {
				if (intent.getExtras().getString("push_msg") != null) {
					String aPushMessage = intent.getExtras().getString("push_msg");

					new AlertDialogManager().showAlertDialog(this, "Travelguide", aPushMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Decides when ads may be shown and runs the in-app purchases that turn them off; ads are on only
 * while the stored PROP_USEADMOB value is "true". showInterstitial and saveTimeOnDestroy add the
 * minutes since startTime to a stored PROP_TimeUsed total, so setStartTime must be called before
 * either one. setupIabHelper creates the shared mHelper and queries which items are owned: if
 * neither the single-guide item nor the all-guides item is owned, it shows the premium dialog, and
 * if either is owned it turns ads off. Purchases started from that dialog store "false" when they
 * succeed. onResult passes activity results to mHelper, and closeBillingHelper disposes of it.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.menuadapter.BuyPremiumAdapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.billing.util.IabHelper;
import com.wellatix.billing.util.IabResult;
import com.wellatix.billing.util.Inventory;
import com.wellatix.billing.util.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdHelper {

	/**
	 * Limit of used minutes before an interstitial is allowed; the check is strictly greater, so a
	 * total of 31 triggers it and 30 does not.
	 */
	static final int minutesToShowAd = 30;

	/**
	 * Shared billing helper, created by setupIabHelper and set to null by closeBillingHelper; the
	 * async callbacks test it for null so they stop after disposal.
	 */
	static IabHelper mHelper;

	/**
	 * Counts showInterstitial calls made while ads are on and is never reset, so from the third
	 * call on, every call checks the time.
	 */
	private static int startActivityGridCounter = 0;
	private static int detailCounter = 0;
	/**
	 * Start of the interval not yet added to the stored total; it is reset each time
	 * showInterstitial saves the total.
	 */
	private static Calendar startTime;

	/**
	 * Returns true when an interstitial may be shown. Example: a stored total of 25 plus 7 minutes
	 * since startTime gives 32, which is over 30, so the total is stored as "0", the timer
	 * restarts and the method returns true; with 3 minutes, 28 is stored and it returns false.
	 */
	public static boolean showInterstitial(Context context) {

		boolean showAd = false;

		if (TTG_App.loadProp(context, TTG_App.PROP_USEADMOB).equals("true")) {

			startActivityGridCounter++;

			if (startActivityGridCounter >= 3
					&& !TTG_App.loadProp(context, TTG_App.PROP_USEADMOB)
							.equals("false")) {

				Calendar endTime = Calendar.getInstance();
				// Integer division keeps only whole minutes, and startTime is then reset, so
				// partial minutes are dropped: 90 seconds adds 1 minute and the other 30 seconds
				// are lost.
				int diffInMin = (int) ((endTime.getTimeInMillis() - startTime
						.getTimeInMillis()) / 1000 / 60);

				String storedTime = TTG_App.loadProp(context,
						TTG_App.PROP_TimeUsed);

				int storedTimeInt = 0;

				// A missing value counts as zero; a value that is not numeric would make parseInt
				// throw.
				if (storedTime != null) {
					storedTimeInt = Integer.parseInt(storedTime);
				}

				int resultTime = storedTimeInt + diffInMin;

				Log.e("TimeUsedComplete:", resultTime + " min");

				if (resultTime > minutesToShowAd) {
					// Resetting the total means the next ad needs a full new 30 minutes.
					TTG_App.saveProp(context, TTG_App.PROP_TimeUsed, "0");

					startTime = Calendar.getInstance();

					showAd = true;

				} else {

					TTG_App.saveProp(context, TTG_App.PROP_TimeUsed,
							String.valueOf(resultTime));
					// Restarting the interval keeps the minutes just saved from being counted
					// again on the next call.
					startTime = Calendar.getInstance();
				}
			}

		}

		return showAd;
	}

	/**
	 * Adds the minutes since startTime to the stored total but does not reset startTime, so the
	 * next saved total also includes this interval unless setStartTime is called first.
	 */
	public static void saveTimeOnDestroy(Context context) {
		if (TTG_App.loadProp(context, TTG_App.PROP_USEADMOB).equals("true")) {
			String storedTime = TTG_App.loadProp(context,
					TTG_App.PROP_TimeUsed);

			int storedTimeInt = 0;

			if (storedTime != null)
				storedTimeInt = Integer.parseInt(storedTime);

			Calendar endTime = Calendar.getInstance();
			int diffInMin = (int) ((endTime.getTimeInMillis() - startTime
					.getTimeInMillis()) / 1000 / 60);

			int resultTime = storedTimeInt + diffInMin;

			TTG_App.saveProp(context, TTG_App.PROP_TimeUsed,
					String.valueOf(resultTime));

		}
	}

	public static void setStartTime(Calendar cal) {
		startTime = cal;
	}

	/**
	 * Shows a dialog with no title that does not close on outside touches, only while ads are on.
	 * The title and first row use the category of the first item in author.tlc; if reading it
	 * fails, dest stays empty. The rows are the single guide with its price, then the all-guides
	 * row for container apps only, then the werbefrei_3 row.
	 */
	public static void showPremiumDialog(final Activity activity) {
		if (TTG_App.loadProp(activity, TTG_App.PROP_USEADMOB).equals("true")) {
			final boolean showContainer = isContainerApp(activity);
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.buy_premium_dialog);

			TextView titleTV = (TextView) dialog.findViewById(R.id.title);

			String dest = "";
			try {

				TravelContent cont = TravelContentRepository.readContent(
						activity.getApplicationContext(), "author.tlc");

				dest = cont.getTravelItems().get(0).getCat();

			} catch (Exception e) {
				e.printStackTrace();
			}
			String title = String.format(
					activity.getResources().getString(R.string.werbefrei_title),
					dest);

			titleTV.setText(title);

			ListView list = (ListView) dialog.findViewById(R.id.listView1);

			List<String> objects = new ArrayList<String>();

			final String price = getPriceOfPurchase(activity);
			final String priceAll = getPriceOfPurchaseAll(activity);

			objects.add(dest
					+ " "
					+ String.format(
							activity.getResources()
							.getString(R.string.werbefrei_1), price));

			// Without the container row, position 1 is the werbefrei_3 row, which is why case 1
			// only dismisses when showContainer is false.
			if (showContainer)
				objects.add(String.format(activity.getResources()
						.getString(R.string.werbefrei_2), priceAll));

			objects.add(activity.getResources().getString(R.string.werbefrei_3));

			BuyPremiumAdapter adapter = new BuyPremiumAdapter(
					activity.getApplicationContext(),
					R.id.buyPremiumTextView, objects, showContainer);

			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// If launching a purchase throws, for example because mHelper was never set
					// up, the dialog stays open and a warning is shown instead.
					switch (position) {
					case 0:
						try {
							buyDestination(activity);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();

							showWarning(activity);
						}
						break;
					case 1:
						if (showContainer) {
							try {
								buyAllDestinations(activity);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();

								showWarning(activity);
							}
						} else
							dialog.dismiss();

						break;
					case 2:
						dialog.dismiss();

						break;
					default:
						break;
					}

				}
			});

			try {

				// A failure to show the dialog is only printed and does not reach the caller.
				dialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the premium dialog on every ad_detail_max_count-th call; if that resource is 5, calls
	 * 5, 10 and 15 show it.
	 */
	public static void incrementDetailViewCount(Activity activity) {
		detailCounter++;

		if (detailCounter >= activity.getResources().getInteger(
				R.integer.ad_detail_max_count)) {
			detailCounter = 0;

			showPremiumDialog(activity);
		}
	}

	/**
	 * Runs only while ads are on. The single SKU is the package name plus "." plus the code of the
	 * first item in main.tlc, and the all-guides SKU is the package name plus ".all_guides".
	 * Errors from reading the content go to the caller; only an exception from startSetup shows
	 * the warning. Setup and the inventory query are async, so their results arrive later in the
	 * callbacks.
	 */
	public static void setupIabHelper(final Activity activity) throws Exception {

		if (TTG_App.loadProp(activity, TTG_App.PROP_USEADMOB).equals("true")) {

			final TravelContent content = TravelContentRepository.readContent(
					activity, "main.tlc");

			final String SKU_PREMIUM = activity.getPackageName() + "."
					+ content.getTravelItems().get(0).getCode();

			final String SKU_PREMIUM_ALL = activity.getPackageName()
					+ ".all_guides";

			mHelper = new IabHelper(activity,
					activity.getString(R.string.base64EncodedPublicKey));

			try {// Versucht erst, die IAP einzurichten, falls dies
					// fehlschlägt
					// wird eine Meldung ausgegeben

				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {

						Log.d("inapp-setup", "Setup Helper finished.");

						// The inventory is queried only if setup succeeded and the helper has not
						// been disposed of; a failed setup is only logged.
						if (result.isSuccess() && mHelper != null) {

							// jetzt wird gecheckt, ob der gucker premium ist
							Log.d("inapp-setup",
									"IAP Setup successful. Querying inventory. Bestandsabfrage Start **");
							mHelper.queryInventoryAsync(false,
									new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(
										IabResult result,
										Inventory inventory) {

									Log.d("inapp-setup",
											"IAP Query inventory finished.");

									// Have we been disposed of in the meantime? If so, quit.
									if (mHelper == null)
										return;

									if (!result.isFailure()) {
										Log.d("inapp-setup",
												"IAP Query inventory was successful.");

										inventory.getAllOwnedSkus();

										final Purchase testItem = inventory
												.getPurchase(SKU_PREMIUM);
										final Purchase testItemAll = inventory
												.getPurchase(SKU_PREMIUM_ALL);

										// Both start as owned and are cleared when the purchase is
										// missing or fails the payload check.
										boolean testItemOwned = true;
										boolean testItemAllOwned = true;

										if (testItem == null
												|| !verifyDeveloperPayload(testItem)) {
											testItemOwned = false;

										}

										if (testItemAll == null
												|| !verifyDeveloperPayload(testItemAll)) {
											testItemAllOwned = false;
										}

										Log.d("inapp-setup", "IAP testItemOwned " + testItemOwned);
										Log.d("inapp-setup", "IAP testItemAllOwned " + testItemAllOwned);

										// Ads stay on and the dialog appears only when neither
										// item is owned; owning either one stores "false" and
										// turns ads off.
										if (!testItemOwned
												&& !testItemAllOwned) {

											TTG_App.saveProp(activity,TTG_App.PROP_USEADMOB,"true");

											showPremiumDialog(activity);

										} else {
											TTG_App.saveProp(activity,TTG_App.PROP_USEADMOB,"false");
										}

										Log.d("inapp-setup","IAP Initial inventory query finished; enabling main UI.");
									}

								}
							});

							// Logged right after the async query starts, before its callback has
							// run.
							Log.d("inapp-setup","IAP ** Bestandsabfrage abgeschlossen **");

						}
					}
				});
			} catch (Exception e) {

				showWarning(activity);

			}
		}
	}

	// Kaufversuch starten
	private static void buyDestination(final Activity activity) throws Exception {

		Log.d("inapp-kauf", "Der Kaufen Button wurde betaetigt.");

		// The SKU is built the same way as in setupIabHelper, so the purchased item matches the
		// one the inventory check looks for.
		final TravelContent content = TravelContentRepository.readContent(
				activity, "main.tlc");

		final String SKU_PREMIUM = activity.getPackageName() + "."
				+ content.getTravelItems().get(0).getCode();

		mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, 10001,
				new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase intent) {
				// if we were diposed of in the meantime, quit.
				if (mHelper == null)
					return;

				if (result.isFailure()) {
					Log.d("inapp-kauf",
							"IAP Fehler beim kauf purchasing: "
									+ result);

				} else if (!verifyDeveloperPayload(intent)) {
					Log.d("inapp-kauf",
							"Error purchasing. Authenticity verification failed.");

				} else {
					Log.d("inapp-kauf", "Purchase successful.");

					// From now on isShowAds and the other ad checks see "false" and skip ads.
					TTG_App.saveProp(activity,TTG_App.PROP_USEADMOB,"false");


				}
			}

		}, "1007");

		// Logged as soon as the purchase flow starts; the result comes later through the listener.
		Log.d("inapp-kauf", "** Bestandsabfrage abgeschlossen **");
	}

	// lädt den Kaufversuch
	private static void buyAllDestinations(final Activity activity) throws Exception {

		Log.d("inapp-kauf", "Der Kaufen Button All wurde betaetigt.");

		// Must stay identical to SKU_PREMIUM_ALL in setupIabHelper.
		final String SKU_PREMIUM_ALL = activity.getPackageName()
		+ ".all_guides";

		mHelper.launchPurchaseFlow(activity, SKU_PREMIUM_ALL, 10001,
				new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase intent) {

				if (mHelper == null)
					return;

				// A failed purchase is ignored here without any log, unlike in buyDestination.
				if (result.isFailure()) {

				} else if (!verifyDeveloperPayload(intent)) {
					Log.d("inapp-kauf",
							"Error purchasing. Authenticity verification failed.");

				} else {
					Log.d("inapp-kauf", "Purchase successful.");

					TTG_App.saveProp(activity,TTG_App.PROP_USEADMOB,"false");


				}
			}
		}, "1007");

		Log.d("inapp-kauf", "** Bestandsabfrage abgeschlossen **");
	}

	static boolean verifyDeveloperPayload(Purchase p) {// Support elements
														// could be added here
		p.getDeveloperPayload();
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */
		return true;
	}

	/**
	 * True only when the stored flag equals "true"; any other value means no ads.
	 */
	public static boolean isShowAds(Context context) {
		return TTG_App.loadProp(context, TTG_App.PROP_USEADMOB).equals("true") ? true
				: false;
	}

	/**
	 * After this, pending callbacks return early, and setupIabHelper must run again before any
	 * purchase.
	 */
	public static void closeBillingHelper() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Needs mHelper to be set up; it is not checked for null here.
	 */
	public static void onResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A plain modal alert made from string resources, used when setup or a purchase launch throws.
	 */
	private static void showWarning(Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(
				activity.getResources().getString(R.string.googleWarningDescription))
				.setTitle(activity.getResources().getString(R.string.googleWarningTitle));

		AlertDialog dialog = builder.create();
		dialog.show();

		return;
	}

	/**
	 * Chooses the price string by the default locale country: country "DE" looks for price_DE, and
	 * if there is none (id 0), price_default is used.
	 */
	private static String getPriceOfPurchase(Activity activity) {

		String country = Locale.getDefault().getCountry();

		int id = activity
				.getResources()
				.getIdentifier("price_" + country, "string",
						activity.getPackageName());
		if (id == 0)
			id = activity.getResources().getIdentifier("price_default",
					"string", activity.getPackageName());

		return activity.getResources().getString(id);

	}

	/**
	 * Same lookup as getPriceOfPurchase, with the price_all_ prefix and price_all_default as the
	 * fallback.
	 */
	private static String getPriceOfPurchaseAll(Activity activity) {

		String country = Locale.getDefault().getCountry();

		int id = activity
				.getResources()
				.getIdentifier("price_all_" + country, "string",
						activity.getPackageName());

		if (id == 0)
			id = activity.getResources().getIdentifier("price_all_default",
					"string", activity.getPackageName());

		return activity.getResources().getString(id);

	}

	/**
	 * True when the stored content code starts with "60_" or "50_"; if loading or checking throws,
	 * for example on a null code, the result stays false.
	 */
	public static boolean isContainerApp(Context context) {
		boolean isContainer = false;
		try {

			String aContentCode = TTG_App.loadProp(context,
					TTG_App.PROP_CONTENTCODE);

			if (aContentCode.startsWith("60_") || aContentCode.startsWith("50_"))
				isContainer = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isContainer;
	}

}

package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Loads a guide or hotel data by a code, typed in by the user (extras tlc.title and
 * tlc.displaycontext). A code of the server's guide list ({@link ContentFromDestinationInterface})
 * opens that guide's {@link DestinationDetailActivity}, which downloads it; any other code loads
 * hotel data through {@link ContentFromHotelInterface}. When the data is loaded the app restarts in
 * the hotel's guide; a wrong code shows a message.
 */
public class DestinationInputActivity extends SherlockActivity {

	private static final String TAG = "DestinationInput";

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(getIntent().getStringExtra("tlc.title"));
		initInput();
	}

	/** Shows the code field, whose button loads the guide or the hotel data of the code. */
	protected void initInput() {
		setContentView(R.layout.destination_input);
		final EditText aCode = (EditText) findViewById(R.id.destination_input_code);
		findViewById(R.id.destination_input_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				loadGuideOrHotel(aCode.getText().toString().trim());
			}
		});
	}

	/** Looks pCode up in the server's guide list on a worker thread; a guide opens its detail, else the hotel data is loaded. */
	private void loadGuideOrHotel(final String pCode) {
		new Thread(new Runnable() {
			public void run() {
				TravelContent aGuides = ContentFromDestinationInterface.getTravelContent(getApplicationContext());
				final TravelItem aGuide = aGuides == null ? null : aGuides.getTravelItemFromCode(pCode);
				if (aGuide == null) {
					load(pCode, null, null);
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showDestinationDetail(aGuide);
					}
				});
			}
		}, "Loading guide list").start();
	}

	private void showDestinationDetail(TravelItem pGuide) {
		Intent aIntent = new Intent(this, DestinationDetailActivity.class);
		if (TabletHelper.isTablet(getApplicationContext()))
			aIntent = new Intent(this, DestinationDetailActivity_Dialog.class);
		aIntent.putExtra("tlc.title", pGuide.getCat());
		aIntent.putExtra("tlc.travelitem", pGuide);
		startActivity(aIntent);
	}

	/**
	 * Asks the server, on a worker thread, for the hotel data of pCode, or of the booking pNumber
	 * and pZip when pCode is null.
	 */
	protected void load(final String pCode, final String pNumber, final String pZip) {
		new Thread(new Runnable() {
			public void run() {
				final String aResult = pCode != null
						? ContentFromHotelInterface.getTravelItemAndSafe(getApplicationContext(), pCode, true)
						: ContentFromHotelInterface.getTravelItemFromDataAndSafe(getApplicationContext(), pZip, pNumber, true);
				Log.d(TAG, "hotel data: " + aResult);
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(aResult);
					}
				});
			}
		}, "Loading hotel data").start();
	}

	/** "status=200": the data is saved and the app restarts in the guide; else the data was not found. */
	private void showResult(String pResult) {
		if ("status=200".equals(pResult)) {
			Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent.putExtra("Reload", getString(R.string.reload_app));
			startActivity(aIntent);
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.destination_input_wrong).setPositiveButton("Ok", null).show();
		}
	}
}

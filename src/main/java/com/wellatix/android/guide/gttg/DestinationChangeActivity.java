/*
 * A detail screen for switching to another travel guide. On creation it starts a background
 * download of the guide list, then replaces the detail footer with two buttons: one opens code
 * entry, the other reads otherDestinations.tlc and opens the guide list. Each target screen gets a
 * DisplayContext built from a fresh TravelItem with content "otherDestinations". On tablets both
 * use dialog-styled activities. Options and context menus are suppressed, and back returns
 * RESULT_OK with a "force_finish" extra.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.DestinationInputActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class DestinationChangeActivity extends TravelDetailActivity {

	/** Fetches the server's guide list into otherDestinations.tlc, which the list button shows. */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Network access has to stay off the Android main thread, hence the named worker thread;
		// nothing waits for it to finish.
		new Thread(new Runnable() {
			public void run() {
				com.wellatix.android.guide.tlc.ContentFromDestinationInterface.getTravelItemAndSafe(getApplicationContext());
			}
		}, "Loading destinations").start();
	}

	/**
	 * 
	 * Initialisiere die Fusszeile für die Map
	 * 
	 * Ansonsten verhaelt sich das wie beim List View
	 * 
	 */
	@Override
	protected void initFooter() {

		// The cast needs the application object to be a TTG_App, otherwise it throws
		// ClassCastException.
		TTG_App appState = ((TTG_App) getApplicationContext());

		// Without available content the stub is never inflated and no footer is shown.
		if (appState.isContentAvilable()) {

			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_map);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(getTitle());
			FooterHelper.adaptMap(this, aView, mTravelItem);
		}

	}

	@Override
	public void initDetailFooter() {

		Button aWatchlistAdd = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		// INVISIBLE still reserves the button's space; onResume later changes it to GONE.
		aWatchlistAdd.setVisibility(View.INVISIBLE);

		Button aSelectByCode = (Button) findViewById(R.id.destinationchange_code);
		aSelectByCode.setVisibility(View.VISIBLE);
		aSelectByCode.setText(R.string.travel_content_select_by_code);
		aSelectByCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCodeInputActivity();
			}
		});

		Button aSelectByList = (Button) findViewById(R.id.destinationchange_list);
		aSelectByList.setText(R.string.travel_content_select_by_list);

		aSelectByList.setVisibility(View.VISIBLE);
		aSelectByList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDestinationListActivity();
			}
		});

	}

	private void showCodeInputActivity() {
		Intent aIntent = new Intent(this, DestinationInputActivity.class);
		// Tablets get the dialog-styled activity; phones keep the full-screen one chosen above.
		if (TabletHelper.isTablet(getApplicationContext()))
			aIntent = new Intent(this, DestinationInputActivity_Dialog.class);
		TravelItem ti = new TravelItem();
		ti.setContent		("otherDestinations");
		ti.setHeadline		("Reiseziel laden");
		ti.setScreentype	("menu_screen_more_destinations");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		aIntent.putExtra("tlc.title", getString(R.string.travel_content_select_by_code));
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		startActivity(aIntent);
	}

	private void showDataInputActivity() {

		Toast.makeText(this, "showDataInputActivity", Toast.LENGTH_SHORT);
		Intent aIntent = new Intent(this, DestinationDataInputActivity.class);
		TravelItem ti = new TravelItem();
		ti.setContent		("otherDestinations");
		ti.setHeadline		("Reiseziel laden");
		ti.setScreentype	("menu_screen_more_destinations");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		aIntent.putExtra("tlc.title", getString(R.string.travel_content_select_by_data));
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		startActivity(aIntent);
	}

	private void showDestinationListActivity() {
		TravelItem ti = new TravelItem();
		ti.setContent		("otherDestinations");
		ti.setHeadline		("Alle Reiseziele");
		ti.setScreentype	("menu_screen_more_destinations");
		DisplayContext aDisplayContext = new DisplayContext(ti);
		
		
		// The file is read at click time, so the list holds whatever the file contains then; the
		// fetch started in onCreate is not awaited. A read failure is only printed, and the list
		// opens with whatever items the context holds.
		try {
			// Always use the internal tlc file
			// Read in the internal tlc file and show list
			aDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), "otherDestinations.tlc", null));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent aIntent = new Intent(this, OtherTravelGuidesActivity.class);
		if (TabletHelper.isTablet(getApplicationContext())) {
			aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
		}
		// This passes the string resource id as an int extra, while the code screen passes the
		// resolved string.
		aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
		aIntent.putExtra("tlc.displaycontext", aDisplayContext);
		// Disable the home button
		if (getIntent().getExtras().getBoolean("DISABLE_HOME")) {
			aIntent.putExtra("DISABLE_HOME", true);

		}
		startActivity(aIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Button aWatchlistAdd = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		// GONE, unlike the INVISIBLE set in initDetailFooter, also removes the button's space, and
		// this runs each time the screen returns to the foreground.
		aWatchlistAdd.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown at all.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// nothing
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The launching intent is reused as the result; the caller only receives it if it started
		// this screen for a result.
		intent.putExtra("force_finish", "true");
		setResult(RESULT_OK, intent);
		finish();
	}	
}

/*
 * A detail screen variant whose footer offers only the switch to code entry. It hides the
 * watchlist button and reuses the footer's calendar button for the code action. That action always
 * opens the full-screen DestinationInputActivity, passing a DisplayContext for "otherDestinations"
 * and the code title. Options and context menus are suppressed.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

public class DestinationChangeInputActivity extends TravelDetailActivity {

	@Override
	public void initDetailFooter() {

		Button aWatchlistAdd = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		aWatchlistAdd.setVisibility(View.INVISIBLE);

		// The calendar button's slot is reused for this action; only its text and click handler
		// change.
		Button aSelectByCode = (Button) findViewById(R.id.contentdetailfootercalendar);
		aSelectByCode.setVisibility(View.VISIBLE);
		aSelectByCode.setText(R.string.travel_content_select_by_code);
		aSelectByCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCodeInputActivity();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		Button aWatchlistAdd = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		// Runs on each return to the foreground, so the watchlist button is removed from the
		// layout every time, not just hidden.
		aWatchlistAdd.setVisibility(View.GONE);
	}

	private void showCodeInputActivity() {
		// Unlike DestinationChangeActivity, there is no tablet check here, so the full-screen
		// activity is used on every device.
		Intent aIntent = new Intent(this, DestinationInputActivity.class);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown at all.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// nothing
	}
}

/*
 * Shows only the travel items whose event window contains the current time. initAdapter takes the
 * display context's further items and keeps those that pass filterListByDate. It then looks up
 * each one's context and wraps the list in a MenuScreen3Adapter with this activity as callback.
 * initList then binds that adapter to the list and sets up the intro header. When nothing matched,
 * it replaces the progress indicator with a no-events notice; the date formatting helpers serve
 * only the debug logging.
 */
package com.wellatix.android.guide;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelMenuDateActivity extends TravelMenuActivity {

	@Override
	protected void onResume() {
		super.onResume();
		final Handler aHandler = new Handler();
		aHandler.post(new Runnable() {

			@Override
			public void run() {
			}});
	}

	@Override
	public void initAdapter() {
		// Any failure is logged here and leaves mListAdapter unassigned by this call.
		try {
			List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			List<TravelItem> aDateTravelItems = filterListByDate(aTravelItems);
			Log.d("event-date", "EVENT COUNT: "+aDateTravelItems.size());

			for (TravelItem aTravelItem : aDateTravelItems) {
				lookupContext(aTravelItem);
			}

			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aDateTravelItems);
			mListAdapter.setCallback(this);
		} catch (Exception ex) {
			Log.e(TravelMenuDateActivity.class.getName(), "failed to init tlc list adapter", ex);
		}		
	}

	
	/**
	 * Returns a new list in input order. Items with no event date, or whose date does not split on
	 * '#' into exactly two numbers, are skipped.
	 */
	private List<TravelItem> filterListByDate(List<TravelItem> pTravelItems) {
		List<TravelItem> aDateTravelItems = new ArrayList<TravelItem>();

		long now = new Date().getTime();
		
		for (TravelItem aTravelItem : pTravelItems) {
			if ( aTravelItem.getEventdate() == null ) {
				continue;
			}
			String[] dates = aTravelItem.getEventdate().split("#");
			if ( dates.length != 2 ) {
				continue;
			}
			
			// Each part is read as seconds and multiplied by 1000 to get milliseconds.
			long aStartDate;
			long aEndDate;
			try {
				aStartDate = new Date(Long.parseLong(dates[0]) * 1000).getTime();
				aEndDate = new Date(Long.parseLong(dates[1]) * 1000).getTime();
			} catch (NumberFormatException ex) {
				continue;
			}
			
			long timeZoneOffset = 1000 * 60 * 60 ; // +1
			// Both bounds move 75 minutes earlier: one hour plus 15 minutes. For "100#200" the
			// window becomes 100000 - 4500000 = -4400000 ms up to 200000 - 4500000 = -4300000 ms.
			aStartDate = aStartDate - timeZoneOffset - (1000 * 60 * 15 ); //-15min
			aEndDate = aEndDate - timeZoneOffset - (1000 * 60 * 15);      //-15min
			
			Log.d("event:now", aTravelItem.getHeadline() + " : " + printDateStr(new Date(now)));
			Log.d("event-start", printDateStr(new Date(aStartDate)));
			Log.d("event-ende", printDateStr(new Date(aEndDate)));

			// Start is inclusive and end exclusive, so an item whose shifted end equals now is
			// left out.
			if ((now >= aStartDate) && (now < aEndDate)) {
				aDateTravelItems.add(aTravelItem);
			}
		}
		
		return aDateTravelItems;
	}

	private String printDateStr(java.util.Date date) {
		return formatDate(date, "dd.MM.yyyy HH:mm", Locale.GERMAN);
	}

	/**
	 * Builds a new SimpleDateFormat on every call and returns null for a null date. The
	 * FieldPosition argument only receives position data and does not change the appended text.
	 */
	private String formatDate(java.util.Date datum, String schablone,
			Locale locale) {
		String returnValue = null;

		if (datum != null) {
			StringBuffer strBuffer = new StringBuffer();
			SimpleDateFormat formatter = new SimpleDateFormat(schablone, locale);
			formatter.format(datum, strBuffer, new FieldPosition(2));
			returnValue = strBuffer.toString();
		}

		return returnValue;
	}

	@Override
	void initList() {
		if ( mIntroItem != null ) {
			HeaderHelper aHeaderHelper = new HeaderHelper(this);
			aHeaderHelper.setupHeader(mIntroItem);

			// The header text and expand views become clickable only when the intro item has at
			// least one contact, website or coordinate field.
			if ((mIntroItem.getPhone() != null) || (mIntroItem.getEmail() != null) 
					|| (mIntroItem.getContactData() != null)	|| (mIntroItem.getWebsite() != null)
					|| (mIntroItem.getLatitude() != null) || (mIntroItem.getLongitude() != null)
	        ){
				View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);
				
				aView = findViewById(R.id.contentmainexpand);
				aView.setOnClickListener(this);
			}
		}

        ListView aListView = getListView();

        aListView.setAdapter(mListAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(false);


		// An empty result hides the spinner and turns the progress text view into a padded, styled
		// "no events" notice.
		if (mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_date_none);
		}
	}
}

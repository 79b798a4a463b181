package com.wellatix.android.guide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.wellatix.android.guide.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Weather screen of the destination (screen type menu_screen_wetter, extras tlc.title and
 * tlc.displaycontext): fetches the forecast for the code of the source item on a worker thread,
 * reloads the display context, which reads the stored forecast, and lists its days with
 * temperature and description. Without a forecast it says that there is no connection.
 */
public class WetterActivity extends SherlockListActivity {

	private static final String TAG = "WetterActivity";

	private DisplayContext mDisplayContext;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.main);
		setTitle(getIntent().getStringExtra("tlc.title"));
		// a dialog theme has no action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");

		new Thread(new Runnable() {
			@Override
			public void run() {
				ContentFromWetterInterface.getTravelItemAndSafe(WetterActivity.this, mDisplayContext.getCodesfromSource()[0], true);
				// reads the stored forecast <code>.tlc; without it the load ends with an exception
				try {
					mDisplayContext.loadContent(WetterActivity.this);
				} catch (Exception ex) {
					Log.d(TAG, "weather content: " + ex);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showForecast();
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	private void showForecast() {
		if (mDisplayContext.isOnlyOneItemAvailable() || mDisplayContext.isMoreThanOneItemAvailable()) {
			setListAdapter(new ForecastAdapter(mDisplayContext.getAllItems()));
		} else {
			findViewById(android.R.id.progress).setVisibility(View.GONE);
			((TextView) findViewById(R.id.progresstext)).setText(R.string.no_connection);
		}
	}

	/**
	 * One row per day: the day, its temperature and the weather.
	 */
	private class ForecastAdapter extends ArrayAdapter<TravelItem> {

		ForecastAdapter(List<TravelItem> pTravelItems) {
			super(WetterActivity.this, R.layout.wetter_row, pTravelItems);
		}

		@Override
		public boolean isEnabled(int pPosition) {
			return false;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			View aRow = pConvertView != null ? pConvertView
					: LayoutInflater.from(getContext()).inflate(R.layout.wetter_row, pParent, false);
			TravelItem aTravelItem = getItem(pPosition);
			((TextView) aRow.findViewById(R.id.wetter_row_day)).setText(aTravelItem.getHeadline());
			((TextView) aRow.findViewById(R.id.wetter_row_temperature)).setText(aTravelItem.getCat());
			((TextView) aRow.findViewById(R.id.wetter_row_description)).setText(aTravelItem.getDescription());
			return aRow;
		}
	}
}

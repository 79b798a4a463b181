package com.wellatix.android.guide.gttg;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.UpdateChecker;

/**
 * Update check screen (screen type menu_screen_update): the detail of the update item (extras
 * tlc.title, tlc.travelitem and tlc.displaycontext) with one button that asks the server for a
 * newer content version. A wait dialog shows until the answer: "already up to date", no
 * connection, or the server's message, whose OK downloads and unpacks the update and restarts
 * the splash.
 */
public class InternalUpdateActivity extends TravelDetailActivity {

	private UpdateChecker mUpdateChecker;

	/**
	 * The only button is the check; the item's other actions stay hidden.
	 */
	@Override
	public void initDetailFooter() {
		Button aCheck = (Button) findViewById(R.id.contentdetailfooterwebsite);
		aCheck.setText(R.string.title_update_check);
		aCheck.setVisibility(View.VISIBLE);
		aCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				checkForUpdates();
			}
		});
	}

	/**
	 * Each request gets its own checker, so a cancelled offer does not stop the next request.
	 */
	private void checkForUpdates() {
		ProgressDialog aWaitDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true);
		mUpdateChecker = new UpdateChecker(this, aWaitDialog);
		mUpdateChecker.checkForUpdates(0);
	}

	@Override
	protected void onDestroy() {
		if (mUpdateChecker != null) {
			mUpdateChecker.stopCheck();
		}
		super.onDestroy();
	}
}

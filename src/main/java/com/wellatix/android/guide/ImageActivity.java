package com.wellatix.android.guide;

import android.util.Log;

import com.actionbarsherlock.app.SherlockListActivity;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;

/**
 * Base of the list screens whose rows or header load images in the background: the downloaded
 * image is shown by running its {@link ImageDisplayer} on the UI thread.
 */
public class ImageActivity extends SherlockListActivity implements ImageReceivedCallback {

	private static final String TAG = "ImageActivity";

	/**
	 * Called on the receiver's thread; the displayer touches its ImageView, so it runs on the UI
	 * thread.
	 */
	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		runOnUiThread(pDisplayer);
	}

	/**
	 * The image view keeps what it showed before; the failure is only logged.
	 */
	@Override
	public void onConnectionError(Exception pException) {
		Log.d(TAG, "image could not be loaded: " + pException);
	}
}

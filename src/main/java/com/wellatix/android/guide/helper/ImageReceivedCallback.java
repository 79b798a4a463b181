package com.wellatix.android.guide.helper;

/**
 * Receives the result of an {@link ImageReceiver} download. Both methods are called on the
 * receiver's background thread, so an implementation must hand the {@link ImageDisplayer} to the
 * UI thread itself (for example with runOnUiThread).
 */
public interface ImageReceivedCallback {

	/**
	 * The image arrived (or was read from the cache); the displayer shows it when run.
	 */
	void onImageReceived(ImageDisplayer pDisplayer);

	/**
	 * Neither the download nor the cached copy could be read.
	 */
	void onConnectionError(Exception pException);
}

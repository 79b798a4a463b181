package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes a stored image file of the app in the background, scaled down to about the size of its
 * ImageView, puts it into the impression memory cache and shows it, unless the view has been
 * given other work meanwhile.
 */
public class BitmapWorkerTaskStream extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "BitmapWorkerTaskStream";

	private final WeakReference<ImageView> mImageViewReference;
	private final Context mContext;
	private final int mWidth;
	private final int mHeight;

	/** the file being decoded, a path under the app's files folder */
	public String data;

	public BitmapWorkerTaskStream(ImageView pImageView, int pWidth, int pHeight, Context pContext) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mContext = pContext;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	protected Bitmap doInBackground(String... pParams) {
		data = pParams[0];
		String aPath = new File(mContext.getFilesDir(), data).getAbsolutePath();
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, aOptions);
		aOptions.inSampleSize = calculateInSampleSize(aOptions, mWidth, mHeight);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeFile(aPath, aOptions);
		if (aBitmap != null) {
			ImpressionAdapter.addBitmapToMemoryCache(data, aBitmap);
		} else {
			Log.w(TAG, "failed to decode " + data);
		}
		return aBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		if (isCancelled()) {
			return;
		}
		ImageView aImageView = mImageViewReference.get();
		if (pBitmap != null && aImageView != null && ImpressionAdapter.getBitmapWorkerTaskStream(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}

	/**
	 * @return the largest power of two that keeps the decoded image at least as large as the
	 *         requested size; 1 when no size is requested
	 */
	static int calculateInSampleSize(BitmapFactory.Options pOptions, int pWidth, int pHeight) {
		int aSampleSize = 1;
		if (pWidth > 0 && pHeight > 0) {
			while (pOptions.outWidth / (aSampleSize * 2) >= pWidth && pOptions.outHeight / (aSampleSize * 2) >= pHeight) {
				aSampleSize *= 2;
			}
		}
		return aSampleSize;
	}
}

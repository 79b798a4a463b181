package com.wellatix.android.guide.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes an image in the background, scaled down to about the size of its ImageView, and shows
 * it there unless the view has been given other work meanwhile.
 */
abstract class BitmapWorkerTask<Params> extends AsyncTask<Params, Void, Bitmap> {

	private final WeakReference<ImageView> mImageViewReference;
	private final int mWidth;
	private final int mHeight;

	BitmapWorkerTask(ImageView pImageView, int pWidth, int pHeight) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/**
	 * Decodes the image with pOptions, which first ask for its bounds only.
	 */
	abstract Bitmap decode(BitmapFactory.Options pOptions);

	/**
	 * Decodes at the largest power of two sample size that keeps the image at least as large as
	 * the requested size; at full size when no size is requested.
	 */
	Bitmap decodeSampled() {
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		decode(aOptions);
		aOptions.inSampleSize = 1;
		if (mWidth > 0 && mHeight > 0) {
			while (aOptions.outWidth / (aOptions.inSampleSize * 2) >= mWidth
					&& aOptions.outHeight / (aOptions.inSampleSize * 2) >= mHeight) {
				aOptions.inSampleSize *= 2;
			}
		}
		aOptions.inJustDecodeBounds = false;
		return decode(aOptions);
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		if (isCancelled()) {
			return;
		}
		ImageView aImageView = mImageViewReference.get();
		if (pBitmap != null && aImageView != null && (ImpressionAdapter.getBitmapWorkerTaskRes(aImageView) == this
				|| ImpressionAdapter.getBitmapWorkerTaskStream(aImageView) == this)) {
			aImageView.setImageBitmap(pBitmap);
		}
	}
}

package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource in the background, scaled down to about the size of its ImageView,
 * and shows it there unless the view has been given other work meanwhile.
 */
public class BitmapWorkerTaskRes extends AsyncTask<Integer, Void, Bitmap> {

	private final WeakReference<ImageView> mImageViewReference;
	private final Resources mResources;
	private final int mWidth;
	private final int mHeight;

	/** the resource id being decoded */
	public int data = 0;

	public BitmapWorkerTaskRes(ImageView pImageView, Resources pResources, int pWidth, int pHeight) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mResources = pResources;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	protected Bitmap doInBackground(Integer... pParams) {
		data = pParams[0];
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, data, aOptions);
		aOptions.inSampleSize = BitmapWorkerTaskStream.calculateInSampleSize(aOptions, mWidth, mHeight);
		aOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(mResources, data, aOptions);
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		if (isCancelled()) {
			return;
		}
		ImageView aImageView = mImageViewReference.get();
		if (pBitmap != null && aImageView != null && ImpressionAdapter.getBitmapWorkerTaskRes(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}
}

package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable an ImageView shows while a {@link BitmapWorkerTaskRes} decodes its image;
 * it remembers the task, so a recycled view can cancel work it no longer needs.
 */
public class AsyncDrawableRes extends BitmapDrawable {

	private final WeakReference<BitmapWorkerTaskRes> mBitmapWorkerTaskReference;

	public AsyncDrawableRes(Resources pResources, Bitmap pPlaceholder, BitmapWorkerTaskRes pBitmapWorkerTask) {
		super(pResources, pPlaceholder);
		mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTaskRes>(pBitmapWorkerTask);
	}

	public BitmapWorkerTaskRes getBitmapWorkerTask() {
		return mBitmapWorkerTaskReference.get();
	}
}

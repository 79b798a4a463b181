package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * Placeholder drawable an ImageView shows while a {@link BitmapWorkerTaskStream} decodes a stored
 * image file of the app (a path under its files folder); it remembers the task, so a recycled view
 * can cancel work it no longer needs.
 */
public class AsyncDrawableStream extends BitmapDrawable {

	private final WeakReference<BitmapWorkerTaskStream> mBitmapWorkerTaskReference;

	/**
	 * @throws FileNotFoundException
	 *             if the app has no stored file at that path
	 */
	public AsyncDrawableStream(String pFile, Bitmap pPlaceholder, BitmapWorkerTaskStream pBitmapWorkerTask,
			Context pContext) throws FileNotFoundException {
		super(pContext.getResources(), pPlaceholder);
		if (!new File(pContext.getFilesDir(), pFile).exists()) {
			throw new FileNotFoundException(pFile);
		}
		mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTaskStream>(pBitmapWorkerTask);
	}

	public BitmapWorkerTaskStream getBitmapWorkerTask() {
		return mBitmapWorkerTaskReference.get();
	}
}

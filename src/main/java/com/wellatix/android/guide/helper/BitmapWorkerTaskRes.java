/*
 * Decodes a drawable resource, given as the task's single parameter, on a background thread.
 * doInBackground stores the id in data, and decode reads it, with the Resources passed at
 * construction.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a drawable resource in the background for its ImageView.
 */
public class BitmapWorkerTaskRes extends BitmapWorkerTask<Integer> {

	private final Resources mResources;

	/** the resource id being decoded */
	public int data = 0;

	public BitmapWorkerTaskRes(ImageView pImageView, Resources pResources, int pWidth, int pHeight) {
		super(pImageView, pWidth, pHeight);
		mResources = pResources;
	}

	@Override
	Bitmap decode(BitmapFactory.Options pOptions) {
		return BitmapFactory.decodeResource(mResources, data, pOptions);
	}

	@Override
	protected Bitmap doInBackground(Integer... pParams) {
		// decode reads data, so it must be set before decodeSampled runs; any parameters after the
		// first are ignored.
		data = pParams[0];
		return decodeSampled();
	}
}

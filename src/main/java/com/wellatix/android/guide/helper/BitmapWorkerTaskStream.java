package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.io.File;

/**
 * Decodes a stored image file of the app in the background for its ImageView and puts it into the
 * impression memory cache.
 */
public class BitmapWorkerTaskStream extends BitmapWorkerTask<String> {

	private static final String TAG = "BitmapWorkerTaskStream";

	private final Context mContext;

	/** the file being decoded, a path under the app's files folder */
	public String data;

	public BitmapWorkerTaskStream(ImageView pImageView, int pWidth, int pHeight, Context pContext) {
		super(pImageView, pWidth, pHeight);
		mContext = pContext;
	}

	@Override
	Bitmap decode(BitmapFactory.Options pOptions) {
		return BitmapFactory.decodeFile(new File(mContext.getFilesDir(), data).getAbsolutePath(), pOptions);
	}

	@Override
	protected Bitmap doInBackground(String... pParams) {
		data = pParams[0];
		Bitmap aBitmap = decodeSampled();
		if (aBitmap != null) {
			ImpressionAdapter.addBitmapToMemoryCache(data, aBitmap);
		} else {
			Log.w(TAG, "failed to decode " + data);
		}
		return aBitmap;
	}
}

package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image by file name (for example "tn_x.jpg"): a bundled drawable of that name without
 * its extension, else the file in the current content code folder, else the copy that
 * {@link ImageDisplayer} cached there under the name plus ".jpg". Also decodes a picked picture at
 * the size it is stored in.
 */
public class ResourceLoader {

	private static final String TAG = "ResourceLoader";

	/**
	 * @return the bitmap, or null if the image is neither bundled nor stored
	 */
	public static Bitmap getBitmap(String pName, Context pContext) {
		int aDot = pName.lastIndexOf('.');
		String aDrawableName = aDot > 0 ? pName.substring(0, aDot) : pName;
		int aResourceId = pContext.getResources().getIdentifier(aDrawableName, "drawable",
				pContext.getPackageName());
		if (aResourceId != 0) {
			return BitmapFactory.decodeResource(pContext.getResources(), aResourceId);
		}

		String aFolder = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		File aFile = new File(pContext.getFilesDir(), aFolder + "/" + pName);
		if (!aFile.exists()) {
			aFile = new File(pContext.getFilesDir(), aFolder + "/" + pName + ".jpg");
		}
		if (aFile.exists()) {
			return BitmapFactory.decodeFile(aFile.getAbsolutePath());
		}
		Log.d(TAG, "image not found: " + pName);
		return null;
	}

	/**
	 * Decodes the picture of pUri from pStream at a fraction of its size that stays at least
	 * pWidth pixels wide; the bounds are read from a stream of its own first.
	 */
	public static Bitmap decodeSampled(Context pContext, Uri pUri, InputStream pStream, int pWidth) throws IOException {
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		InputStream aBoundsStream = pContext.getContentResolver().openInputStream(pUri);
		BitmapFactory.decodeStream(aBoundsStream, null, aOptions);
		aBoundsStream.close();
		aOptions.inJustDecodeBounds = false;
		aOptions.inSampleSize = Math.max(1, aOptions.outWidth / pWidth);
		return BitmapFactory.decodeStream(pStream, null, aOptions);
	}
}

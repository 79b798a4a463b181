/*
 * Runnable that saves a downloaded bitmap to the app's file cache as a JPEG and then shows it in
 * an ImageView. ImageReceiver builds it and hands it to its callback.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayer implements Runnable
{
	public ImageView view;
	public Bitmap bmp; 
	String filename;
	Context context;
	 /**
	  * filename is the last URL segment. It becomes the cache file name under the content-code
	  * folder.
	  */
	 public ImageDisplayer(ImageView iew, Bitmap mp, Context applicationContext, String filename)
	    {
		 	this.filename = filename;
	        view = iew;
	        context = applicationContext; 
	        bmp = mp;
	    }
	 public void run()
	    {
			// A null bitmap, such as a failed decode, is only logged, and the view is left
			// unchanged.
			if(bmp!=null)
			{
				
				Log.d("Filename-ImageDisplayer",filename);
				try
				{
					
					String currentContentCode = TTG_App.loadProp(context,TTG_App.PROP_CONTENTCODE);
					// The filename is the URL's last segment with its ".jpg", so this writes
					// <content code>/<image>.jpg, the name the header and row loaders read.
					String aFileNameNew = currentContentCode + "/" +filename;
					
					FileOutputStream aFileOutputStream = new FileOutputStream(
							new File(context.getFilesDir(), aFileNameNew));
					// Quality 90 of 100. The cached copy is what later offline loads decode.
					bmp.compress(Bitmap.CompressFormat.JPEG, 90,
							aFileOutputStream);
					aFileOutputStream.close();
				}
				catch(IOException ioe)
				{
					Log.e("Error I/O", "Could not write "+filename);
				}catch(Exception e)
				{
					e.printStackTrace();
					Log.e("Error ImageDisplayer"," "+ e.getMessage() +" "+e.toString());
				
				}
				// This runs even when the write failed, so the image is still shown without a
				// cached copy.
				bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				view.setImageBitmap(bmp);
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				Log.e("Error ImageDisplayer", "cant display Bitmap, Bitmap is null "+filename);
			}
	    }
}

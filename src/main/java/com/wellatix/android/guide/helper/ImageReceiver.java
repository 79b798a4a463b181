/*
 * Background thread that fetches an image by URL and passes an ImageDisplayer to the callback. If
 * the network fails, it builds the displayer from the copy cached under the app's files instead.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread  {
	public static String COMMENTS_URL = "http://comments.example/images/";

   ImageReceivedCallback callback;
   String url;
   ImageView view;
   Context context;
   /**
    * The thread starts itself here, so callers must not call start() again.
    */
   public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view, Context context) {         
		  this.url = url;
		  this.callback = callback;
		  this.view = view;
		  this.context = context;
       start();
   }

   public void run() {
       try {
    	   Log.d("Url wird aufgerufen", url);
           URL u = new URL(url);
           HttpURLConnection conn = (HttpURLConnection) u.openConnection();
           // If the decode fails, a null bitmap is passed on, and the displayer only logs it.
           conn.connect();
           
           // create a displayer with the image
           ImageDisplayer displayer = new ImageDisplayer(view, BitmapFactory.decodeStream(conn.getInputStream()),context, url.substring(url.lastIndexOf('/')+1));
            
           // The callback gets the displayer and decides when and on which thread to run it.
           callback.onImageReceived(displayer);
       } catch (IOException e) {
           // On network failure, falls back to the cached copy that the displayer wrote under
           // the same name (here with the URL's leading "/").
           try {
           	String currentContentCode = TTG_App.loadProp(context,TTG_App.PROP_CONTENTCODE);
           	String aFileNameNew = currentContentCode+ "/"+url.substring(url.lastIndexOf("/")) ;
           	Log.d("mf_ImageReciever", "Name:" +aFileNameNew);
           	Bitmap bMap = BitmapFactory.decodeFile(new File(context
						.getFilesDir(), aFileNameNew).getAbsolutePath());
           	ImageDisplayer displayer = new ImageDisplayer(view, bMap,context, url.substring(url.lastIndexOf('/') + 1));
           	callback.onImageReceived(displayer);
			} catch (Exception ne) {
				callback.onConnectionError(ne);
				e.printStackTrace();
				ne.printStackTrace();
			}

       }
   }
}

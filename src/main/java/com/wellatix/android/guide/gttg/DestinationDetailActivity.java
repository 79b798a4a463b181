/*
 * Shows one destination's detail screen, whose footer buttons call, email, navigate, book,
 * bookmark, or download the destination's travel content. getContent runs only when a network is
 * active: it shows a horizontal progress dialog and deletes old local files. A background thread
 * then asks the content server for a zip URL, streams the zip and unpacks each entry through
 * writeFile into a folder named after the item's code. Failures set noValidZip, and dismissing the
 * progress dialog calls onDismiss, which reads that flag to show either an error or a success
 * alert whose button restarts the app.
 */
package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class shows content of the detail activity.
 */
public class DestinationDetailActivity extends TravelDetailActivity implements android.content.DialogInterface.OnClickListener, DialogInterface.OnDismissListener{

	/**
	 * Bound to the thread that constructs the activity; the download thread posts progress updates
	 * through it so the dialog is only touched on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last computed download percentage, written by the download thread and read by the runnable
	 * it posts.
	 */
	int mProgressStatus = 0;
	private int i;
	AlertDialog alert;
	ProgressDialog progressDialog;
	/**
	 * Set by the download thread or by writeFile on any exception; onDismiss reads it to choose
	 * the error alert.
	 */
	boolean noValidZip = false;
	boolean noInternet = false;
	/**
	 * Base request for the zip location; getContent appends the code and app_version query
	 * parameters before sending it.
	 */
	private String contentUrl = "https://content-provider.example/app_provider.php?request_id=contentURL";
	/**
	 * Code of the item being downloaded; it names the subfolder of the files dir that writeFile
	 * extracts into.
	 */
	private String mValidcontentCode;
	/**
	 * Shows the map footer when content is available.
	 */
	@Override
	protected void initFooter() {
		TTG_App appState = ((TTG_App)getApplicationContext());		
		
		// The map footer stub is inflated only when the app state reports content available;
		// otherwise it stays uninflated.
		if (appState.isContentAvilable()){
			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_map);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(getTitle());
			FooterHelper.adaptMap(this, aView, mTravelItem);
		}
	}
	
	@Override
	public void initDetailFooter() {
		
		// Each footer button is made visible and wired only when the item carries the matching
		// data.
		if (mTravelItem.getPhone() != null) {
			Button aPhone = (Button) findViewById(R.id.contentdetailfooterphone);
			aPhone.setVisibility(View.VISIBLE);
			aPhone.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					showPhone();
				}});
		}
		if (mTravelItem.getEmail() != null) {
			Button aEmail = (Button) findViewById(R.id.contentdetailfooteremail);
			aEmail.setVisibility(View.VISIBLE);
			aEmail.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					showEmail();
				}});
		}
		if (mTravelItem.getWebsite() != null) {
			Button aWebsite = (Button) findViewById(R.id.contentdetailfooterwebsite);
			aWebsite.setText(R.string.load_travel_content);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// A website value starting with "market" is opened through an ACTION_VIEW
					// intent; any other value starts the content download for this item.
					if (mTravelItem.getWebsite().startsWith("market")){
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(mTravelItem.getWebsite()));
						startActivity(i);
					} else {
						getContent(mTravelItem);
					}
				}});
		}

		if (mTravelItem.hasLocation() ) {
			Button aNavigation = (Button) findViewById(R.id.contentdetailfooternavigation);
			aNavigation.setVisibility(View.VISIBLE);
			aNavigation.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					showNavigation();
				}});
		}
		if (mTravelItem.getBookingWebsite() != null) {
			Button aBookingWebsite = (Button) findViewById(R.id.contentdetailfooterbookingwebsite);
			aBookingWebsite.setVisibility(View.VISIBLE);
			aBookingWebsite.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					showBookingWebsite(mTravelItem.getBookingWebsite());
				}});
		}
		// Offered only when the item is not yet on the watchlist and has a category, though
		// onResume hides this button again.
		if (!mWatchlistHandler.contains(mTravelItem) && mTravelItem.getCat() != null){
			Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
			aWatchlist.setVisibility(View.VISIBLE);
			aWatchlist.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					addToWatchlist();
				}});			
		}
	}

	/**
	 * Positive-button handler shared by both alerts built in onDismiss; any press restarts through
	 * the splash screen.
	 */
	public void onClick(DialogInterface dialog, int which) {
		restartApp(getString(R.string.reload_app));
	}
	
	// Restart app via splash screen
	private void restartApp(String pInfoString){
		Intent aIntent = new Intent (getApplicationContext(), SplashActivity.class);
		// NO_HISTORY keeps the splash screen off the back stack, and CLEAR_TOP removes activities
		// above an existing splash instance.
		aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aIntent.putExtra("Reload", pInfoString);
		startActivity(aIntent);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the watchlist add button ends up hidden whatever
		// initDetailFooter set.
		Button aBookMark = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		aBookMark.setVisibility(View.GONE);
		
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
	
	@Override
	protected void showImpressionView(int pImageResourceId) {
	}

	@Override
	protected void showImpressionView(String ImageName) {
	}
		
	@Override
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // True only when the service exists and reports an active network that is connected or
	    // connecting; otherwise false.
	    return cm != null && cm.getActiveNetworkInfo() != null ? 
	    		cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}
	
	public void getContent(final TravelItem pTravelItem){
		
		if (isOnline()) {
			// The stored latest app version is sent to the server as the app_version parameter.
			final String appVersion = TTG_App.loadProp(this, TTG_App.PROP_LATEST_APP_VERSION);
			mValidcontentCode = pTravelItem.getCode();
			
			/**
			 * Progressdialog with OnDismissListener.
			 * Loading content from server (zip file) and unzip to local dir.
			 * After unzip is finished the dialog has to be dismissed
			 */

			progressDialog = new ProgressDialog(this); 
			
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			// The activity is the dismiss listener, so onDismiss runs once the download thread
			// dismisses this dialog.
			progressDialog.setOnDismissListener(this);
			progressDialog.show();

			// hotel.tlc und alle JPGs ausser img_myguide loeschen
			Log.d("getContent", "delete hotel.tlc");
			File filesDir = getFilesDir();
			
			// Among .tlc files only hotel.tlc is deleted; any others are just logged.
			File[] rootFiles = filesDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".tlc");
				}
			}
			);
			for (int i = 0; i < rootFiles.length; i++) {
				if(rootFiles[i].getName() != null){
					if(rootFiles[i].getName().equals("hotel.tlc")) {
						rootFiles[i].delete();
					}
				}
				Log.d("rootFile ", rootFiles[i].getName());
			}
			
			// Deletes every .jpg whose name lacks img_myguide, so img_myguide_1.jpg is kept and
			// beach.jpg is removed.
			rootFiles = filesDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".jpg");
				}
			}
			);
			for (int i = 0; i < rootFiles.length; i++) {
				if(rootFiles[i].getName() != null){
					if(rootFiles[i].getName().indexOf("img_myguide") == -1){
						rootFiles[i].delete();
						Log.d("rootFile ", rootFiles[i].getName());
					}
				}
			}
			
			// Download des Content
			new Thread(new Runnable() {
				public void run() {
					try {
						
						int len1 = 0;
						
						// Only the item's first content code is sent as the code parameter.
						contentUrl += "&code="+ pTravelItem.getContentcodes()[0] + "&app_version=" + appVersion;

						// URL der ZIP Datei vom Server holen
						DefaultHttpClient ziphttpclient = new DefaultHttpClient();
						String agentStr = System.getProperty("http.agent");
						ziphttpclient.getParams().setParameter("http.useragent", agentStr);
						HttpGet httpget = new HttpGet(contentUrl);
						HttpResponse response = ziphttpclient.execute(httpget);
						
						// The full response body is read and its lines joined; the resulting text
						// is then used as the zip file URL.
						BufferedReader zipin = new BufferedReader(
								new InputStreamReader(
										response.getEntity().getContent()));
						String line = "";
						StringBuffer sb = new StringBuffer("");
						String NL = System.getProperty("line.separator");
						while ((line = zipin.readLine()) != null) {
							sb.append(line + NL);
						}
						zipin.close();
						String result = sb.toString();
						Log.d("url aufrufen", "contentUrl " + result);

						URL url = new URL(result);
						URLConnection connection = url.openConnection();
						
						ZipInputStream zipStream = new ZipInputStream(connection.getInputStream());						
						connection.getContentLength();
						
						// If the target folder still does not exist after mkdirs, the thrown
						// exception reaches the catch below, which sets noValidZip.
						new File(getFilesDir(), mValidcontentCode).mkdirs();
						
						if (new File(getFilesDir(), mValidcontentCode).exists()) {
							
						} else {
							throw new Exception("can't rename tmp_zip_dir");
						}

						// Entries are read until getNextEntry returns null, and each entry's
						// written byte count is added to len1.
						while (true) {
	
							ZipEntry entry = zipStream.getNextEntry();
							if (entry == null) {
								break;
							}
							len1 += writeFile(entry, zipStream);							
							
							// Progress is measured against the connection's reported length; for
							// example, 50000 bytes of 200000 gives 25.
							mProgressStatus = countProgress(connection.getContentLength(), len1);							
							// Update the progress bar
							mHandler.post(new Runnable() {
								public void run() {
									progressDialog.setProgress(mProgressStatus);
								}								
							});
						}
						
						zipStream.close();

					} catch (Exception e) {
						e.printStackTrace();
						noValidZip = true;
					}
					// Reached after both success and failure, so onDismiss always runs and picks
					// the outcome from the flags.
					progressDialog.dismiss();
				}
			}).start();
		} else {
			// With no active network the screen shows a toast and closes without downloading.
			Toast.makeText(this, "Es ist ein Fehler bei der Verbindung aufgetreten.", 3).show();
			finish();
		}
	}
	
	/**
	 * Unzip content to local app filesdir
	 */
	public int writeFile(ZipEntry entry, ZipInputStream zis) {
		// Expects zis to sit at the start of entry after getNextEntry, and reads until -1, the end
		// of that entry. Bytes go to filesDir/<code>/<entry name>, and it returns the count
		// written. Any exception is logged and sets noValidZip, and the count so far is still
		// returned, 0 if writing never began.
		String path;
		int size;
		int sizetotal = 0;
		byte[] buffer = new byte[2048];
		try {
			path = getApplicationContext().getFilesDir() + "/"
			+ mValidcontentCode + "/";

			path += entry.getName();
			File aTarget = new File(path);
			String aBaseDir = new File(getApplicationContext().getFilesDir(),
					mValidcontentCode).getCanonicalPath();
			// The entry's canonical path must lie under the code folder plus a separator; a name
			// like ../x resolves outside it and is rejected, which the catch turns into
			// noValidZip.
			if (!aTarget.getCanonicalPath().startsWith(aBaseDir + File.separator)) {
				throw new IOException("Zip entry outside target dir: " + entry.getName());
			}
			FileOutputStream fos = new FileOutputStream(aTarget,
					false);

			Log.d("TOC", "unzip start: " + path);

			while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
				sizetotal += size;
				fos.write(buffer, 0, size);
			}
			Log.d("TOC", "unzip end: " + path);
			fos.flush();
			fos.close();

		} catch (Exception ext) {
			Log.e("TOC", "Error unzip ");
			ext.printStackTrace();
			noValidZip = true;
		}
		return sizetotal;
	}
	
	/**
	 * Helper function. Computes the download progress in percent
	 */
	public int countProgress (int pContentLength, int pLen1){
		// Float division, rounded: 512 of 2048 gives 25. A zero length does not throw; 0/0 rounds
		// to 0 and a positive count over 0 rounds to Integer.MAX_VALUE.
		return (Math.round((((float) pLen1 / pContentLength) * 100)));
	}

	/**
	 * Helper method for checking orientation
	 * 
	 */
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Checks run in order: noInternet first, then noValidZip, and otherwise the download
		// counts as a success.
		if (noInternet){
            Intent aIntent = new Intent (getApplicationContext(), SplashActivity.class);
            aIntent.putExtra("Internet", "Internet Problem");
            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(aIntent);			
		}
		else if(noValidZip){
			AlertDialog.Builder builder = new AlertDialog.Builder(DestinationDetailActivity.this);
			builder.setMessage("Technischer Fehler F6")
			.setCancelable(false)
			.setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		} else {
			// Destination wechseln
			TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, mTravelItem.getCode());
			TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, mTravelItem.getCat());
			if(mTravelItem.getHeadline() != null){
				if(mTravelItem.getCat() != null){
					if(mTravelItem.getHeadline().length() < mTravelItem.getCat().length()){
						TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, mTravelItem.getHeadline());

					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(DestinationDetailActivity.this);
			builder.setMessage(R.string.travel_content_loaded)
			.setCancelable(false)
			.setPositiveButton(R.string.travel_content_loaded_next, this);
			alert = builder.create();
			alert.show();
		}

	}

}

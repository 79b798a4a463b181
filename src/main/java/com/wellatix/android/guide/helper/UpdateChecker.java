/*
 * Checks a remote server for a newer content package, offers it in a dialog, and unpacks the
 * chosen zip archive into an app-private folder named after the current content code.
 * checkForUpdates starts a background thread that sleeps and then queries the server with the
 * stored content code, the app version code and the first content version item. That thread parses
 * the XML reply and posts popups to the UI thread. Confirming a popup runs getUpdateContent, whose
 * download thread drives a progress dialog; dismissing that dialog reaches onDismiss, whose button
 * restarts the splash screen in onClick. The onUpdateCheck flag is shared by these threads and is
 * cleared when a flow ends, so a new check can start.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class UpdateChecker implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Written by the download thread and read in the runnable posted to mHandler, so the dialog
	 * shows the latest computed percentage.
	 */
	int mProgressStatus = 0;
	/**
	 * Set by any failed download or unzip step and read by onDismiss to choose the error dialog;
	 * nothing in this class resets it.
	 */
	boolean noValidZip = false;
	/**
	 * Text from the reply's post_message element, shown in the success dialog after unpacking.
	 */
	String mCurrentPostMessage = null;
	AlertDialog alert;
	/**
	 * Set by stopCheck; showUpdatePopup then builds the dialog but does not show it.
	 */
	boolean stopThread = false;
	/**
	 * Bound to the looper of the thread that constructs the checker; the download thread posts
	 * progress updates through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set when the user declines a cancellable update; after that, checkForUpdates returns at once
	 * for the rest of this instance's life.
	 */
	boolean noMoreCheck = false;
	
	/**
	 * True from the start of a check until it ends; a second checkForUpdates call in that time
	 * returns without starting another thread.
	 */
	boolean onUpdateCheck = false;
	Thread updateThread = null;
	/**
	 * When present, it is dismissed before any popup, and the already-current and no-connection
	 * cases are reported to the user.
	 */
	private ProgressDialog waitDialog;
	
	
	String[] urlArray = null;
	String[] mContentCodeArray = null;
	String mContentCode = null;

	public UpdateChecker(Context pContext, ProgressDialog pWaitDialog) {
		mContext = pContext;
		waitDialog = pWaitDialog;
	}
	
	public UpdateChecker(Context pContext) {
		this(pContext, null);
	}
	
	/**
	 * Interrupting only cuts the initial sleep short; the InterruptedException is printed and
	 * updateCheck still runs, but stopThread keeps its update popup from showing.
	 */
	public synchronized void stopCheck() {
		try {
			onUpdateCheck = false;
			stopThread = true;
			if (updateThread != null) {
				updateThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The sleep delays the request by pSleepTime milliseconds; synchronizing with stopCheck keeps
	 * the flag test and thread start from interleaving with a stop.
	 */
	public synchronized void checkForUpdates(final int pSleepTime) {
		if (onUpdateCheck || noMoreCheck) {
			return;
		}
		onUpdateCheck = true;
		stopThread  = false;
		updateThread = new Thread() {
			public void run() {
				try {		
					 sleep(pSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				updateCheck();
			}
		};
		
		updateThread.start();
	}

	/**
	 * Runs on the background thread and hands all dialog work to runOnUiThread, which requires
	 * mContext to be an Activity.
	 */
	private void updateCheck() {
		
		
		try {		

			final String currentContentCode;
			String updateURL = null;
			updateURL = "https://app-provider.example/app_provider.php?request_id=contentUpdateCheck";
			
			// Only the first item of this content file is sent, URL-encoded, as content_version.
			TravelContent tcContentVersion = TravelContentRepository.readContent(mContext,
					"content_version.tlc");
			
			currentContentCode = TTG_App.loadProp(mContext,
					TTG_App.PROP_CONTENTCODE);
			
			updateURL += "&code=" + currentContentCode;
			
			updateURL += "&platform=android";
			
			updateURL += "&app_version=" + getVersion();
			
			updateURL += "&content_version="
					+ URLEncoder.encode(tcContentVersion.getTravelItems()
							.get(0).toTlcString(), "UTF-8");
		

			String updateResponse = callUrl(updateURL);
			
			// A reply containing the literal status 200 element skips XML parsing and counts as
			// already current; any other reply must carry status, message, url and post_message
			// elements.
			if(updateResponse.indexOf("<status>200</status>") == -1) {
					Document doc = loadXMLFromString(updateResponse);
					if (doc != null) {
						final String updateStatus = doc.getElementsByTagName("status")
								.item(0).getFirstChild().getNodeValue();
						final String responseMessage = doc.getElementsByTagName("message")
								.item(0).getFirstChild().getNodeValue();
						final String udateURL = doc.getElementsByTagName("url")
								.item(0).getFirstChild().getNodeValue();
						mCurrentPostMessage = doc
								.getElementsByTagName("post_message").item(0)
								.getFirstChild().getNodeValue();
						
						// Statuses 600 and 500 offer a cancel button, while 300 and 400 offer only
						// OK; any other status ends the check without a popup.
						if (updateStatus.equals("600")) {
							((Activity)mContext).runOnUiThread(new Runnable() {
	                               public void run() {
	                                   showUpdatePopup(responseMessage, udateURL, currentContentCode, true, updateStatus);
	                               }
	                           });
						} 
						else if (updateStatus.equals("300")) {
							((Activity)mContext).runOnUiThread(new Runnable() {
	                               public void run() {
	                            	   showUpdatePopup(responseMessage, udateURL, currentContentCode, false, updateStatus);
	                               }
	                           });

						} else if (updateStatus.equals("400")) {
							((Activity)mContext).runOnUiThread(new Runnable() {
	                               public void run() {
	                            	   showUpdatePopup(responseMessage, udateURL, currentContentCode, false, updateStatus);
	                               }
	                           });
						} 
						else if (updateStatus.equals("500")) {
							
							
							
							((Activity)mContext).runOnUiThread(new Runnable() {
	                               public void run() {
	                            	   showUpdatePopup(responseMessage, udateURL, currentContentCode, true, updateStatus);
	                               }
	                           });
								
						} 
						else { //Kein Update
							onUpdateCheck = false;
						}
					}
			} else {

				if (waitDialog != null) {
					((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                        	showInfoPopup(mContext.getString(R.string.title_update_check_already_ok));
                        }
                    });
				}
				
				onUpdateCheck = false;
			}
		} catch (Exception e) {
			// Any exception here, such as a reply lacking one of the elements, ends the check by
			// clearing the flag.
			e.printStackTrace();
			onUpdateCheck = false;
		}
		
		
	}

	
	/**
	 * Must run on the UI thread because it creates and shows the progress dialog; unpacking
	 * happens on a new thread, and dismissing the dialog at the end hands control to onDismiss.
	 */
	public void getUpdateContent(final String updateURL, final String currentContentCode) {
		
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(mContext.getString(R.string.please_wait));
		progressDialog.setCancelable(false);
	    progressDialog.setOnDismissListener(this);
		progressDialog.show();
		
		// download the update archive and unpack it into the content folder
		new Thread(new Runnable() {
			public void run() {

				try {
					int readCounter  = 0;
					
					URL url = new URL(updateURL);
					URLConnection connection = url.openConnection();
					ZipInputStream in = new ZipInputStream(connection.getInputStream());
					connection.getContentLength();

					ZipEntry entry;
					
					// The target folder is created before the first entry, so writeFile can place
					// top-level files in it.
					String path = mContext.getApplicationContext().getFilesDir() + "/" + currentContentCode+"/";
					(new File(path)).mkdirs();
					
					while ((entry = in.getNextEntry()) != null) {
						readCounter += writeFile(entry, in, currentContentCode);
					    // Compares the uncompressed bytes written so far against the download's
					    // content length; see countProgress for the arithmetic.
					    mProgressStatus = countProgress(connection.getContentLength(), readCounter);
					    mHandler.post(new Runnable() {
					        public void run() {
					        	progressDialog.setProgress(mProgressStatus);
					        }
					    });
					    }
					in.close();
				} catch (Exception e) {
					
					Log.e("LIB","LIB Error loading data");
					e.printStackTrace();
					noValidZip = true;
				}
					
				// Dismissed on both success and failure, so onDismiss runs once the thread
				// finishes.
				progressDialog.dismiss();

			}
		}).start();
		
	}
	
	/**
	 * Float division avoids integer truncation: 500 of 2000 gives 0.25, times 100, which rounds to
	 * 25.
	 */
	public int countProgress(int gesamt, int pReadCounter){
		return Math.round((float) pReadCounter / (float) gesamt * 100);	
	}

	/**
	 * Returns the bytes written for this entry, or the bytes written before a failure; errors are
	 * logged and flagged through noValidZip rather than thrown, so the caller's loop moves on to
	 * the next entry.
	 */
	public int writeFile(ZipEntry entry, ZipInputStream zis, String currentContentCode){

		int count;
		int sizetotal = 0;
		byte[] buffer = new byte[2048];
		try {
			String path = "";
			path = mContext.getApplicationContext().getFilesDir() + "/" + currentContentCode+"/";
			// Comparing canonical paths rejects entries that resolve outside the folder; an entry
			// named ../other.txt canonicalises into the parent directory, fails the prefix test
			// and is flagged. The appended separator keeps a sibling folder whose name starts with
			// the same code from passing.
			String basePath = new File(path).getCanonicalPath() + File.separator;
			path += entry.getName();
			File target = new File(path);
			if (!target.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Entry outside content folder: " + entry.getName());
			}
			FileOutputStream fos = new FileOutputStream(target,false);
			// Reads from a ZipInputStream stop at the end of the current entry, not at the end of
			// the whole archive.
			while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
				sizetotal += count;
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e("LIB","LIB update Error unzip ");
			e.printStackTrace();
			noValidZip = true;
		}
		return sizetotal;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		
		// Runs on the UI thread after the download thread dismisses the progress dialog.
		onUpdateCheck = false;
		
		if(noValidZip){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.no_connection)).setCancelable(false).setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
			
		}else{
			//Success Info
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Both dialogs use this object as their button listener, so pressing either button
			// leads to onClick and a restart.
			builder.setMessage(mCurrentPostMessage).setCancelable(false).setPositiveButton(R.string.travel_content_loaded_next, this);
			alert = builder.create();
			alert.show();
			
		}
		
		
	}
	
	 /**
	  * Static and independent of any instance; malformed input makes parse throw, and updateCheck
	  * catches that.
	  */
	 public static Document loadXMLFromString(String xml) throws Exception
	 {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // refuse DOCTYPE declarations so no external entities get resolved
	        try {
	        	// If the parser rejects this feature, parsing continues with only entity-reference
	        	// expansion switched off.
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException e) {
	        	// feature not supported by this parser
	        }
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
	        return builder.parse(is);
	  }
	
	/**
	 * Lines are joined without separators, so the reply reaches the parser as one line. On any
	 * failure the check ends, a no-connection popup appears when a wait dialog exists, and null is
	 * returned.
	 */
	private String callUrl(String pUrl) {
		try {
			int TIMEOUT = 8000;

			String linegesamt = "";
			URL url = new URL(pUrl);
			URLConnection connection = url.openConnection();
			connection.setReadTimeout(TIMEOUT);
			connection.setConnectTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				linegesamt = linegesamt + line;
			}
			return linegesamt;
		} catch (Exception e) {
			Log.d("Error", "lib update Internet Connection " + e.getClass().toString() + e.getMessage());
		
			onUpdateCheck = false;
			
			if (waitDialog != null) {
				((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                    	showInfoPopup(mContext.getString(R.string.no_connection));
                    }
                });
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersion() {
		int v = 0;
		try {
			v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {

		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * The OK button always starts the download; when stopThread is set the dialog is created but
	 * not shown.
	 */
	public void showUpdatePopup(final String pResponseMessage, final String pUdateURL, final String pCurrentContentCode, boolean canCancel, final String statusCode){
		
		
		
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	     builder.setMessage(pResponseMessage)
	     .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	       
	    	 public void onClick(DialogInterface dialog, int id) {

	    		 
                 getUpdateContent(pUdateURL, pCurrentContentCode);

             }
         });
	     
	     if (canCancel) {
	    	 // Declining clears the flag and sets noMoreCheck, so later checkForUpdates calls on
	    	 // this instance do nothing.
	    	 builder.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
	  	    	public void onClick(DialogInterface dialog, int whichButton) {
	  	    		onUpdateCheck = false;
	  	    		noMoreCheck = true;
	  	    	}
	  	    });
	     }

	     
	     alert = builder.create();
	     
	     if(!stopThread) {
	    	 alert.show();
	     }
		 
	}
	
	/**
	 * Dismisses any wait dialog first; the OK button only closes the popup.
	 */
	public void showInfoPopup(final String pMessage){
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	     builder.setMessage(pMessage)
	     .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	          
             }
         });
	     
	     alert = builder.create();
	     
	     alert.show();
		 
	}
	
	/**
	 * Launches the splash activity with a Reload extra and FLAG_ACTIVITY_CLEAR_TOP, so activities
	 * above it are cleared.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent aIntent = new Intent(mContext.getApplicationContext(),
				SplashActivity.class);
		
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aIntent.putExtra("Reload", mContext.getString(R.string.reload_app));

		// The substring keeps the dot: for com.wellatix.android.guide.SplashActivity it yields
		// .SplashActivity, which is then appended to the running app's package name.
		String classNameforIntent = aIntent.getComponent().getClassName()
				.substring(
						aIntent.getComponent().getClassName().lastIndexOf("."));
		
		aIntent.setClassName(mContext.getPackageName(),
				mContext.getPackageName() + classNameforIntent);
		Log.d("Lid", "Lib update restart with " + classNameforIntent);
		
		// If the rebuilt class name cannot be started, the intent is recreated with the class
		// reference itself.
		try {
			mContext.startActivity(aIntent);
		} catch (Exception e) {	

			aIntent = new Intent(mContext.getApplicationContext(),
					SplashActivity.class);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent.putExtra("Reload", mContext.getString(R.string.reload_app));
			mContext.startActivity(aIntent);
		}
		
	}
	
	/**
	 * A missing source counts as success with nothing copied. Otherwise each direct child of the
	 * source goes through copy, and the first IOException returns false, leaving earlier copies in
	 * place.
	 */
	public boolean copyAllFiles(String uri, String destUri) {

		File sourceDir = new File(uri);
		File destDir = new File(destUri);

		if (sourceDir.exists()) {
			if (destDir.exists() || destDir.mkdirs()) {

			} else {
				return false;
			}
		} else {
			return true;
		}

		File[] files = sourceDir.listFiles();
		try {
			for (int i = 0; i < files.length; i++) {
				copy(files[i], destDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Overwrites any file of the same name in dstDir, copying in 1024-byte chunks.
	 */
	private static void copy(File src, File dstDir) throws IOException {

		InputStream in = new FileInputStream(src);
		File dstFile = new File(dstDir.getPath() + "/" + src.getName());
		OutputStream out = new FileOutputStream(dstFile);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}	
}

/*
 * Lets the user download one offline map tile package, unpack it into external storage and then
 * switch offline-map mode on or off or delete the tiles. onCreate calls init, which builds the
 * server path from the first item of "main.tlc" and loads the list of offline maps. A button click
 * builds the file URL, and getContent downloads it on a worker thread to a temporary file, renames
 * it to a zip and extracts it through unpackZip. Dismissing the progress dialog calls onDismiss,
 * and the OK button of the result dialog saves the map as downloaded. The worker and the UI thread
 * share the flags userCancel and noValidFile and the counter mProgressStatus, and every UI update
 * from the worker goes through mHandler.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class OfflineTileSettingsActivity extends SherlockActivity implements DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener  {
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	
	private static final int SELECT_DESCRIPTION = 1;
	private ListView aListView;
	private MenuScreen2Adapter mListAdapter;
	private static final int SELECT_IMAGE = 2;
	String mMailTo, mMailFrom, mMessage, mImageName;
	private String mCatName;
	private String mTitle;
	private String agbLink;

	private boolean mLocationEnabled,mSearchEnabled, mFastScrollEnabled;
	AlertDialog alert;
	TravelContent mTravelContent = null;
	private ProgressDialog dialog;
	final List<String> StringListe = new LinkedList<String>();
	private TravelItem mIntroItem;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so runnables
	 * posted here from the download thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds whole megabytes loaded while downloading, then the count of extracted zip entries; the
	 * worker writes it and runnables posted to mHandler read it.
	 */
	int mProgressStatus = 0;
	ProgressDialog progressDialog;
	/**
	 * Content-Length of the last download, kept so unpackZip can estimate a progress maximum when
	 * it cannot open the archive.
	 */
	int mFullFileSize=0;
	boolean sendingOK=true;
	int itemCount=0;
	/**
	 * Code of the item being downloaded, used by the result dialog's OK handler to find that item
	 * again.
	 */
	private String currentFilecode="0";
	/**
	 * Set when the reported size is under 1000 bytes or any step of download or extraction throws;
	 * it selects the error dialog and stops the OK handler from saving. The OK handler clears it
	 * again on the error path.
	 */
	boolean noValidFile=false;
	boolean noInternet=false;
	/**
	 * Set by the progress dialog's cancel button and polled by the download loop after each buffer
	 * write.
	 */
	boolean userCancel=false;
    private String session_id;
	private String textForDialog;
    private String destinationCode;
    /**
     * Base address only; init appends the destination code and a slash once, before any download
     * builds fileUrl from it.
     */
    private String serverUrl="http://offmaps.example/";
    private String fileUrl=null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
        getIntent().getExtras(); 
		mTitle=getString(R.string.offlinemaps_headline);
	    // Window features must be requested before setContentView, which runs later in init.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    this.setTitle(mTitle);
	    
		if (getSupportActionBar()!=null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	    
		init();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		}
	
	/**
	 * If reading "main.tlc" throws, the exception is only printed, destinationCode stays null and
	 * serverUrl keeps its base value.
	 */
	void init() {
        try {
        	
            TravelContent destinationTlcSelect = TravelContentRepository
                    .readContent(getApplicationContext(), "main.tlc", null);
            TravelItem destItem = null;
            List<TravelItem> items= destinationTlcSelect.getTravelItems();
            destItem=items.get(0);
            this.destinationCode=destItem.getCode();
            this.serverUrl=serverUrl+this.destinationCode+"/";
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		
		// The layout has to be set before loadTlc, because loadTlc looks up views.
		setContentView(R.layout.main_offline_settings);
		
		loadTlc();
		// Without the list of offline maps there is nothing to offer.
		if (mTravelContent == null) {
			finish();
			return;
		}
		boolean mapsExists=false;
		
		
		Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);		
		chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
		chooseButton1.setOnClickListener(this);
		
		// A non-null type marks the map as already downloaded; the OK handler sets it to "1" and
		// saves it, so the next visit disables the button.
		if (mTravelContent.getTravelItems().get(0).getType()!=null) {
			chooseButton1.setEnabled(false);
			mapsExists=true;
		}
		
		
		// With no map yet, the section for an existing map is hidden; otherwise the description
		// and the download button are hidden instead.
		if (mapsExists==false) {
			View layoutView = findViewById(R.id.maps_exists);
			layoutView.setVisibility(View.GONE);
		}  else {
			findViewById(R.id.offline_settings_description).setVisibility(View.GONE);
			findViewById(R.id.offlinemap_download_1).setVisibility(View.GONE);
		}
	}
	
	
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		
		// The Up button in the action bar goes home through the footer helper; every menu item
		// counts as handled.
		case android.R.id.home:
			FooterHelper.showHome(this);
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.offlinemap_download_1) {
			// Example: a cat of "tiles.db" gives serverUrl followed by "android_tiles.zip".
			// replaceAll takes a regular expression, so the dot matches any character before "db".
			this.fileUrl=serverUrl+"android_"+mTravelContent.getTravelItems().get(0).getCat().replaceAll(".db", ".zip");
			currentFilecode=mTravelContent.getTravelItems().get(0).getCode();
			// Zero makes the OK handler disable the first download button after a successful save.
			itemCount=0;
			getContent();
		}
	}
	
	
	/**
	 * Returns true only when an active network exists and is connected or connecting; a missing
	 * service or any exception yields false.
	 */
	public boolean isOnline() {
		boolean online = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null) {
				online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		} catch (Exception ex) {
			Log.d("OfflineSettingsAction", "no connection available: "
					+ ex.getMessage());
		}

		return online;
	}
	

	
    public void getContent() { 
  	  
  	  // Offline, only a toast is shown and no dialog or thread starts.
  	  if (isOnline()==false) {
  		  Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
  	  } else {
  	  
      	progressDialog = new ProgressDialog(this);
      	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      	progressDialog.setMessage(getString(R.string.p_data_load));
      	// Back cannot close the dialog, so the cancel button is the only way out; it sets
      	// userCancel, and the dialog's dismissal then reaches onDismiss, which ignores a cancel.
      	progressDialog.setCancelable(false);
      	progressDialog.setOnDismissListener(this);
      	// Cleared before each download so an earlier cancel does not stop this one.
      	userCancel=false;
      	progressDialog.setButton(getString(R.string.offlinemaps_download_cancel), new DialogInterface.OnClickListener() {
      	      public void onClick(DialogInterface dialog, int which) {
      	    	userCancel=true;
      	      }
      	    });
      	progressDialog.show();
          
  	  Log.d("OfflineSettingsActivity", "Offmaps serverUrl "+fileUrl);

	    // Network and file work runs on a plain thread; progress reaches the UI through
	    // mHandler.post.
	    new Thread(new Runnable() {
	             public void run() {
	                 
	     	    	try {
	     	    		
	           	    	URL aUrl = new URL(fileUrl);
	           	    	
	                     File sdCard = Environment.getExternalStorageDirectory();
	                     File dir = new File(sdCard.getAbsolutePath() + "/osmdroid/");
	                     Log.d("OffmapsSetting", "Path "+dir.getPath());
	                     dir.mkdirs();
	     	    		
	     	    		HttpURLConnection c = (HttpURLConnection) aUrl.openConnection();
	     	            c.setRequestMethod("GET");
	     	            c.setDoOutput(false);
	     	            c.connect();
	     	           // Data is written to a .tmp file and renamed to .zip only after the whole
	     	           // body has been read, so an interrupted download never sits under the zip
	     	           // name.
	     	           FileOutputStream tmpOut = new FileOutputStream(new File(dir,"android_offmaps_"+destinationCode+".tmp"));
	     	            
	     	            InputStream in = c.getInputStream();
	     	            // Content-Length is -1 when the server does not send it, which falls below
	     	            // 1000 and marks the file invalid.
	     	            int fullsize = c.getContentLength();
	     	           
	     	           mFullFileSize=fullsize;
	     	            // The bar counts megabytes: a length of 25,400,000 bytes gives a maximum
	     	            // of 25.
	     	            progressDialog.setMax((fullsize/1000000));
	     	            
	     	           // The download still runs to the end; the flag only decides the dialog
	     	           // shown afterwards and blocks saving.
	     	           if (fullsize<1000) { noValidFile=true; }
	     	            
	     	            Log.d("OfflineSettingsActivity", "Offmaps fullsize "+fullsize);
	     	            
	     	            int loaded=0;
	     	            byte[] buffer = new byte[1024];
	     	            int len1 = 0;
	     	            while ((len1 = in.read(buffer)) > 0) {
	     	            	tmpOut.write(buffer, 0, len1);
	     	            	loaded=loaded+len1;
	     	            	
	     	            	// On cancel, the streams and connection are closed and the temporary
	     	            	// file deleted. The cancel button has already dismissed the dialog, so
	     	            	// returning here skips the final dismiss.
	     	            	if (userCancel==true) {
	     	            		tmpOut.close();
	     	            		in.close();
	     	                	c.disconnect();
	     	                	mProgressStatus=0;
	     	                	
	     	                	File tmpFile = new File(dir,"android_offmaps_"+destinationCode+".tmp");
	     	                	tmpFile.delete();
	     	                	
	     	            		return;
	     	            	}
	     	            	
	     	            	// Integer division, so the bar moves only after each full megabyte.
	     	            	mProgressStatus=loaded/1000000;
	     	            	 // Update the progress bar
	     	                mHandler.post(new Runnable() {
	     	                    public void run() {
	     	                        progressDialog.setProgress(mProgressStatus);
	     	                    }
	     	                });
	     	            	
	     	            }
	     	            tmpOut.close();
	     	            Log.d("OfflineSettingsActivity", "Offmaps loaded "+loaded);
	                    
	     	          File tmpFile = new File(dir,"android_offmaps_"+destinationCode+".tmp");
	       			  File zipFile = new File(dir,"android_offmaps_"+destinationCode+".zip");
	       			  // From here the zip exists under its final name, and the extraction step
	       			  // reads it.
	       			  tmpFile.renameTo(zipFile); 
	       			  
	       				mHandler.post(new Runnable() {
	         	                public void run() {
	         	                	progressDialog.setMessage(getString(R.string.p_data_extract)); 
	         	                }
	       			  		});
	       			  
	       			  // The progress dialog is passed in, but unpackZip updates the dialog through
	       			  // the field; the zip is deleted once extraction returns without an
	       			  // exception.
	       			  unpackZip(progressDialog,dir.getPath()+"/", "android_offmaps_"+destinationCode+".zip");
	       			  zipFile.delete();
	     	    	} catch (Exception e) {
	     	    		e.printStackTrace();
	     	    		noValidFile=true;
	     	    	}
	                   // Dismissing fires onDismiss, which chooses the result dialog.
	                   progressDialog.dismiss();  
	                  }
	                }).start(); 
	}
}

    /**
     * Percentage of lines in gesamt, rounded: 3 of 8 gives 0.375 and so 38. Float division means
     * gesamt 0 gives Integer.MAX_VALUE for positive lines and 0 when lines is also 0.
     */
    public int countProgress(int gesamt, int lines) {
  	    	float in=((float) lines)/gesamt;
  	    	
  	    	return Math.round(in*100);
    }
    
	/**
	 * A cancel shows nothing. Otherwise it starts the splash screen when noInternet is set, or
	 * shows the error or the success dialog; both dialogs use this activity as their OK listener.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		
		if (userCancel==true) {
			
		} else 	{
			if (noInternet==true) {
				Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
				aIntent.putExtra("Internet", "Internet Problem");
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getApplicationContext().startActivity(aIntent);
			}
			else if (noValidFile==true) {
	     		AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTileSettingsActivity.this);
			    builder.setMessage("Technischer Fehler F6")
			           .setCancelable(false)
			           .setPositiveButton("Ok", this);
			    		           alert = builder.create();
			    		           alert.show();
			} else {
     		AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTileSettingsActivity.this);
		    builder.setMessage(R.string.offlinemaps_loaded)
		           .setCancelable(false)
		           .setPositiveButton("Ok", this);
		    		           alert = builder.create();
		    		           alert.show();
			}
		}
	}


	/**
	 * OK on a success dialog marks the downloaded item with type "1" and stores the content under
	 * both "isOffmap" and "offlinemap". That switches offline mode on, checks the toggle, shows
	 * the existing-map section and goes home. A write failure is only logged.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (noValidFile==false) {
			Log.d("OfflineSettingsAction", "save offmaps");
	   	   try {
				// Looks up the item by the code saved when the download started, not by list
				// position.
				List<TravelItem> aList = mTravelContent.getTravelItemsFromCode(new String[] {currentFilecode});
				TravelItem ti = aList.get(0);
				ti.setType("1");
				Log.d("OfflineSettingsActivity", ti.toString());
				if (itemCount==0) {
					Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
					chooseButton1.setEnabled(false);
				}
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				TravelContentRepository.writeContent(this, "offlinemap", mTravelContent);
				ToggleButton toggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
				toggleButton.setChecked(true);
				findViewById(R.id.maps_exists).setVisibility(View.VISIBLE);
				FooterHelper.showHome(this);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Offmap failed to write isOffmap", e);
			}
		} else {
			Log.d("OfflineSettingsAction", "Offmap error, dont save");
			// Clearing the flag lets a following download start without a stale error.
			noValidFile=false;
		}
	}
	
	
	
	/**
	 * Stored "offlinemap" content wins; when it has no items, the bundled "offlinemap.tlc" is read
	 * and the existing-map section hidden. If the first read throws, mTravelContent stays null and
	 * init finishes the activity.
	 */
	private void loadTlc() {
		try {
			mTravelContent = TravelContentRepository.readContent(this, "offlinemap");
			if ((mTravelContent.getTravelItems()==null) || (mTravelContent.getTravelItems().size()==0)) {
				mTravelContent = TravelContentRepository.readContent(getApplicationContext(), "offlinemap.tlc", null);
				findViewById(R.id.maps_exists).setVisibility(View.GONE);
			}
			
			List<TravelItem> aList =mTravelContent.getTravelItems();
			for (int i=0;i<aList.size();i++) {
				aList.get(i).setHeadline("hl");
			}
			
			TravelContent aOffmap=null;
	        try {
				// A stored "isOffmap" with at least one item means offline mode is on, shown by a
				// checked toggle; failure here does not discard the map list already loaded.
				aOffmap = TravelContentRepository.readContent(this, "isOffmap");
		        if (aOffmap!=null) {
		        	if ((aOffmap.getTravelItems()!=null) && (aOffmap.getTravelItems().size()>0)) {
		        		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
		        		toggleButton.setChecked(true);
		        	}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Deleting always goes through a confirmation dialog first.
     */
    public void onDeleteClicked(android.view.View v) {
    	deleteEntryConfirm();
    }
    
    /**
     * Removes only the Mapnik folder under the osmdroid tiles directory, in the background. The
     * toggle is unchecked at once, before the task finishes.
     */
    private void deleteMapData() {
    	 File sdCard = Environment.getExternalStorageDirectory();
         File dir = new File(sdCard.getAbsolutePath() + "/osmdroid/tiles/Mapnik");
         
         
         ProgressDialog aProgressDialog = new ProgressDialog(this);
         aProgressDialog.setMessage("Delete Map Data");
         aProgressDialog.setCancelable(false);
         final DeleteFileTask deleteTask = new DeleteFileTask(this, getApplicationContext(), aProgressDialog);
         deleteTask.execute(dir.getAbsolutePath());
         ToggleButton toggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
    		toggleButton.setChecked(false);
    }
    
    /**
     * Yes starts the deletion; No just cancels the dialog.
     */
    private void deleteEntryConfirm() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.offlinemaps_delete_map_confirm)
    			.setCancelable(false)
    			.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					deleteMapData();
    				}
    			})
    			.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * Checking writes the current map list as "isOffmap", and unchecking deletes that file; both
     * leave the screen on success. On failure a toast appears and the toggle keeps its new state.
     */
    public void onToggleClicked(android.view.View v) {
    	ToggleButton toggleButton = (ToggleButton) v;
    	
    	if (toggleButton.isChecked()) {
    		try {
    			TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
    			Toast.makeText(this, R.string.offlinemaps_active, Toast.LENGTH_SHORT).show();
    			FooterHelper.showHome(this);
    			finish();
    		} catch (Exception aE) {
    			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
    			aE.printStackTrace();
    		}
    	} else {
    		if (TravelContentRepository.deleteContent(this, "isOffmap")) {
    			Toast.makeText(this, R.string.offlinemaps_inactive, Toast.LENGTH_SHORT).show();
    			FooterHelper.showHome(this);
    			finish();
    		} else {
    			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
    		}
    		
    	}
    }
    
    /**
     * Extracts every entry of the zip into the tiles folder below path, adding ".tile" to each
     * file name. Example: entry "15/17600/10700.png" becomes tiles/15/17600/10700.png.tile.
     * Directory entries become folders.
     */
    private void unpackZip(final ProgressDialog progress, final String path, final String zipname) throws Exception
    {          
    	String outPath=path+"tiles/";
    	// The trailing separator keeps the prefix check below from accepting a sibling folder such
    	// as "tiles2".
    	String outRoot=new File(outPath).getCanonicalPath()+File.separator;
    	 
    	new File(path).mkdirs();
                 String filename;         
                 InputStream is = new FileInputStream(path + zipname);          
                 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));      
                          
                 ZipEntry ze;          
                 ByteArrayOutputStream baos = new ByteArrayOutputStream();      
                 byte[] buffer = new byte[1024];           
                 int count;
                 
                 // Runs on the UI thread and opens the archive only to count entries for the bar
                 // maximum. If that fails, it estimates one entry per 13,000 bytes of download.
                 mHandler.post(new Runnable() {
                     public void run() {
                    	 progressDialog.setMessage(getString(R.string.p_data_extract));
                    	 ZipFile zip = null;
                 		try {
                 			zip = new ZipFile(path + zipname);
                 		} catch (IOException e) {
                 			e.printStackTrace();
                 		}
                 		
                 		if (zip!=null) { 
                 		progressDialog.setMax(zip.size());
                 		} else {
                 			progressDialog.setMax(mFullFileSize/13000);
                 		}
                         progressDialog.setProgress(1);
                     }
                 });
                 
                 // Restarts the counter for entries; skipped entries leave through continue and
                 // are not counted.
                 mProgressStatus=0;
                 
                 while ((ze = zis.getNextEntry()) != null)                
                 {                                
                 filename = ze.getName();                                         
                 FileOutputStream fout;
                 
                 // skip entries that would be written outside the tiles directory
                 if (!new File(outPath + filename).getCanonicalPath().startsWith(outRoot)) {
                         zis.closeEntry();
                         continue;
                 }
                 
                 if (ze.isDirectory()==false) {
                         fout = new FileOutputStream(outPath + filename+".tile");                 

                 Log.d("extract", outPath + filename+".tile");
                             
                         // Each chunk goes through the byte buffer and only the count bytes read
                         // are written, since the buffer is reset after every chunk.
                         while ( (count = zis.read(buffer)) != -1 )                        
                         {                                    
                         baos.write(buffer, 0, count);
                         
                         byte[] bytes = baos.toByteArray();
                           
                                fout.write(bytes);
                                             
                         baos.reset();                                                    
                         }  
                         fout.close();
                 }
                 else {                        
                         (new File(outPath + filename)).mkdirs();                       
                 }
                 zis.closeEntry();        
                 
                 mProgressStatus++;
                 // Update the progress bar
                 mHandler.post(new Runnable() {
                     public void run() {
                         progressDialog.setProgress(mProgressStatus);	
                         
                        // When the count passes the maximum, as can happen with the size estimate,
                        // the message switches to the import text.
                        if (mProgressStatus>progressDialog.getMax()) {
                         progressDialog.setMessage(getString(R.string.p_data_import));
                        }
                         
                     }
                 });
                 
                 }                  
                 zis.close();       
                 baos.close();                  
 }
    
    /**
     * Shows an indeterminate dialog, deletes the given folder tree on a background thread and
     * then, on the UI thread, removes the stored "isOffmap" and "offlinemap" content. The host
     * activity is finished only when every step reports success.
     */
    public class DeleteFileTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private ProgressDialog mProgressDialog;
    Activity activity;

        public DeleteFileTask(Activity hostActivity, Context context, ProgressDialog mProgressDialog){
            this.mProgressDialog = mProgressDialog;
            this.context = context;
            activity = hostActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            File fileToDel = new File(sUrl[0]);
            deleteDirectory(fileToDel);
            // The result is always null, so onPostExecute always takes the deletion branch.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "gelöscht", Toast.LENGTH_SHORT).show();
                boolean delMapPack = true;
                // isOffmap is already gone when the offline map was switched off before
                TravelContentRepository.deleteContent(context, "isOffmap");
                // The result of the delete call is ignored; success means the file no longer
                // exists afterwards.
                boolean delIsOffmap = !TravelContentRepository.doesFileExist(context, "isOffmap");
                boolean delOfflinemap = TravelContentRepository.deleteContent(context, "offlinemap");
                
                // Each failure shows the generic error text with its own code, so the failing step
                // can be told apart.
                if (delMapPack && delIsOffmap && delOfflinemap) {
                	activity.finish();
                }
                else {
                	if (!delMapPack)
                		Toast.makeText(context, getString(R.string.error_occurred) + " DEL01", Toast.LENGTH_LONG).show();
                	else if (!delIsOffmap)
                		Toast.makeText(context, getString(R.string.error_occurred) + " DEL02", Toast.LENGTH_LONG).show();
                	else
                		Toast.makeText(context, getString(R.string.error_occurred) + " DEL03", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Deletes children depth-first and returns whether the folder itself was removed; a path
         * that does not exist skips the loop and returns false.
         */
        private boolean deleteDirectory(File path) {
            if( path.exists() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
               if(files[i].isDirectory()) {
                   deleteDirectory(files[i]);
               }
               else {
            	   Log.d("Delete", "del "+files[i]);
                   files[i].delete();
               }
            }
          }
          return( path.delete() );
        }
    }
    
}

/*
 * Downloads the destination's offline vector map archive, unpacks it into the map folder on
 * external storage, copies the bundled style assets next to it, and then records the result in
 * stored travel content. It also lets the user switch offline mode on or off and delete the map
 * data. A download click builds fileUrl, and getContent runs a worker thread that downloads,
 * extracts and copies the files, then dismisses the progress dialog. onDismiss then chooses a
 * result dialog from the flags the worker set (userCancel, noInternet, noValidFile). That dialog's
 * OK button runs onClick(DialogInterface, int), which saves the content. The worker and the UI
 * thread share the progress counters and flags, and UI updates go through mHandler.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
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
import com.google.analytics.tracking.android.EasyTracker;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OfflineVectorScoutSettingsActivity extends SherlockActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, DialogInterface.OnDismissListener {

	private ProgressDialog dialog;
	/**
	 * Set by onClick just before getContent and read by the worker thread.
	 */
	private String fileUrl;
	/**
	 * Taken from the repository in init; it names the .tmp, .zip and .map files and the tile cache
	 * folder.
	 */
	private String destinationCode;
	/**
	 * init appends the destination code and a slash, so every download URL is built on base + code
	 * + "/".
	 */
	private String serverUrl = "http://offmaps.guide-vendor.example/";

	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;

	private String agbLink;
	private String textForDialog;
	private String mCatName;
	protected String mTitle;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private TravelItem mIntroItem;
	private MenuScreen2Adapter mListAdapter;
	private ListView aListView;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * A new dialog is made for each download. The worker thread dismisses it, and runnables posted
	 * to the main thread update it.
	 */
	ProgressDialog progressDialog;
	TravelContent mTravelContent = null;
	final  List<String> StringListe = new LinkedList<String>();
	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The last megabyte count sent to the dialog, so the UI is updated only when the count grows,
	 * not once per 1024-byte buffer.
	 */
	int mProgressStatusBevor = 0;
	/**
	 * Progress in whole units of 1,000,000 bytes; for example, 2,500,000 bytes loaded gives 2.
	 */
	int mProgressStatus = 0;
	int mFullFileSize = 0;
	private String session_id;
	String[] countries_codes;
	String mMailTo;
	String mMailFrom;
	String mMessage;
	boolean sendingOK = true;
	int itemCount = 0;
	AlertDialog alert;
	/**
	 * Set by the worker for a content length under 1000 or any exception; onDismiss then shows the
	 * error dialog, and the dialog handler clears it.
	 */
	boolean noValidFile = false;
	/**
	 * When true, onDismiss sends the user to SplashActivity instead of showing a result dialog.
	 */
	boolean noInternet = false;
	String mImageName;
	/**
	 * Set by the progress dialog's cancel button; the download loop checks it after each buffer,
	 * and onDismiss shows nothing while it is true.
	 */
	boolean userCancel = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The title can be hidden through a resource flag; like the progress feature requested
		// below, this must come before setContentView.
		if(getString(R.string.hide_title).equals("yes")) {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Init parameters
		getIntent().getExtras();

		mTitle = getString(R.string.offlinemaps_headline);

		// Set local header
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Called last because init calls setContentView, which must follow all
		// requestWindowFeature calls.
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
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item is reported as handled, but only the home item does anything.
		if (item.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
		}
		return true;
	}
	

	@Override
	public void onStart() {
		super.onStart();

		// Start the google analytics tracking
		if (mTitle != null) {
			// Sends a screen view named by the title each time the activity starts.
			EasyTracker.getInstance().setContext(this.getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}
	protected void init()  {
		try {
		destinationCode=TravelContentRepository.getCode(this);
		// If the code lookup throws, serverUrl keeps its base value and destinationCode stays
		// null.
		serverUrl= serverUrl+destinationCode+"/";
		} catch(Exception e) {
			e.printStackTrace();
		}
	    
		setContentView(R.layout.main_offline_settings);

		loadTlc();
		// Without the list of offline maps there is nothing to offer.
		if (mTravelContent == null) {
			finish();
			return;
		}

		boolean mapsExists= false;

		Log.d("OfflineSettingsActivity", "OfflineMaps mTravelContent.getTravelItems().get(0) "+mTravelContent.getTravelItems().get(0).toString());

		Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
		chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
		chooseButton1.setOnClickListener(this);
		// Only the first item is checked: a non-null type marks the map as already downloaded,
		// since the dialog handler sets it to "1". That hides the download button and its
		// description and keeps the maps_exists section visible.
		if(mTravelContent.getTravelItems().get(0).getType() != null) {
			chooseButton1.setEnabled(false);
			chooseButton1.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.offline_settings_description);
			aTextView.setVisibility(View.GONE);
			mapsExists = true;
		} 
		if(!mapsExists) {
			View layoutView = findViewById(R.id.maps_exists);
			layoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * Init the footer.
	 * 
	 */
	public void initFooter() {
		// Replaces the stub with the footer_text layout and puts the screen title into it.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		// Inflate the include layout
		View aView = aViewStub.inflate();

		// Set custom title for the footer
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		
		FooterHelper.adaptHome(this, aView);
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.offlinemap_download_1) {
			// With code X this gives base + "X/android_map_libosm_X.zip".
			fileUrl= serverUrl+"android_map_libosm_"+TravelContentRepository.getCode(this)+".zip";
			itemCount=0;
			getContent();
		}
	}
	
	/**
	 * Returns true only when an active network is connected or connecting; any exception counts as
	 * offline.
	 */
	public boolean isOnline() {
	    boolean result = false;
	    
	    try {
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cm != null && cm.getActiveNetworkInfo() != null) {
	            result = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	        }
	    } catch (Exception e) {
	        Log.d("OfflineSettingsAction", "no connection available: "+e.getMessage());
	    }

	    return result;
	}

	public void getContent() {
	    // When offline, only a toast is shown; no dialog opens and no thread starts.
	    if (!isOnline()) {
	    	Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
	    } else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.p_data_load));
			// Back cannot close the dialog, so only the cancel button or the worker's dismiss ends
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			// Cleared before showing, so a cancel from an earlier download does not stop this one.
			userCancel = false;
			progressDialog.setButton(getString(R.string.offlinemaps_download_cancel), 
				new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {
						// The button also dismisses the dialog, so onDismiss runs with the flag
						// already set; the worker sees it after its next buffer.
						userCancel = true;
			        }
			});
			progressDialog.show();
			Log.d("OfflineSettingsActivity", "Offmaps serverUrl "+fileUrl);
			new Thread(new Runnable() {public void run() {
				try {
					URL aUrl = new URL(fileUrl);
					File sdCard = Environment.getExternalStorageDirectory();
					File dir = new File(sdCard.getAbsolutePath()+"/"+getString(R.string.map_dir)+"/map/");
					File to=new File(dir,"android_map_libosm_"+destinationCode+".zip");
					File mapFile=new File(dir, "android_map_libosm_"+destinationCode+".map");
					// If a zip or map is already present, nothing is downloaded. A leftover zip is
					// extracted only while the .map file is missing, and the zip is deleted in
					// both cases.
					if(to.exists() || mapFile.exists()) {
						// Zip already downloaded: only extract it if the map is still missing
						if(!mapFile.exists()) {
							unpackZip(progressDialog, dir.getPath()+"/","android_map_libosm_"+destinationCode+".zip");
							copyMapFiles(dir.getPath()+"/");
						}
						to.delete();
					}
					else {
						Log.d("OffmapsSetting", "Path "+dir.getPath());
						// mkdirs also returns false when the folder already exists, so the result
						// is only logged.
						boolean dirCreated=dir.mkdirs();
						if(!dirCreated) Log.d("OffmapsSetting", "Offmaps DirCreated: "+dirCreated);
						HttpURLConnection c = (HttpURLConnection) aUrl.openConnection();
						c.setRequestMethod("GET");
						c.setDoOutput(false);
						c.connect();

						File from=new File(dir,"/android_map_libosm_"+destinationCode+".tmp");
						from.exists();
						// The download goes to a .tmp name so a partial file never has the .zip
						// name that the check above treats as complete.
						FileOutputStream f = new FileOutputStream(new File(dir,"/android_map_libosm_"+destinationCode+".tmp"));
						InputStream in = c.getInputStream();
						byte[] buffer = new byte[1024];
						int len1 = 0;
						int loaded=0;
						// The dialog maximum is in whole megabytes; for example, 45,300,000 bytes
						// gives 45. A length under 1000 marks the file invalid, but the download
						// still continues.
						int fullsize=c.getContentLength();
						mFullFileSize=fullsize;
						progressDialog.setMax(fullsize/1000000);
						if(fullsize<1000) noValidFile=true;
						Log.d("OfflineSettingsActivity", "Offmaps fullsize "+fullsize);
						while ( (len1 = in.read(buffer)) > 0 ) { 
							f.write(buffer,0, len1); 
							loaded+=len1;
							// On cancel, the streams are closed, the counters reset and the
							// partial .tmp file removed, and the thread returns without
							// dismissing.
							if(userCancel) {
								f.close();
								in.close();
								c.disconnect();
								mProgressStatus=0;
								mProgressStatusBevor=0;
								File tmp=new File(dir,"android_map_libosm_"+destinationCode+".tmp");
								tmp.delete();
								return;
							}
							mProgressStatus=loaded/1000000;
							if(mProgressStatus>mProgressStatusBevor) {
								mProgressStatusBevor=mProgressStatus;
								// The dialog is updated on the main thread. It reads
								// mProgressStatus when it runs, so it may show a later value than
								// the one that triggered it.
								mHandler.post(new Runnable() {
									public void run() {
										progressDialog.setProgress(mProgressStatus);
									}
								});
							}
						} 
						f.close(); 
						
						Log.d("OfflineSettingsActivity", "Offmaps loaded "+loaded);
						// The zip is renamed, then unpacked with the style assets copied, and then
						// deleted, so only the extracted files stay.
						from.renameTo(to);
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.setMessage(getString(R.string.p_data_extract));
							}
						});
						unpackZip(progressDialog, dir.getPath()+"/","android_map_libosm_"+destinationCode+".zip");
						copyMapFiles(dir.getPath()+"/");

						to.delete();
					} 
				} catch (Exception e) {
					// Any failure in download or extraction, including a rejected zip entry path,
					// is reported as an invalid file.
					e.printStackTrace();
					noValidFile=true;
				}
				// Runs after success or failure, which triggers onDismiss and its result dialog.
				progressDialog.dismiss(); 
			}
		}).start();
	    }
	}
	
	/**
	 * Copies each file listed under the "mapstyle" asset folder flat into path. The first
	 * exception is logged and stops the remaining copies.
	 */
	private void copyMapFiles(String path) {

		Log.d("mf_OfflineSettings", "Path: "+path);
		AssetManager as = this.getAssets();

		try {
			String filename[]=as.list("mapstyle");
			for (String s: filename){
				Log.d("asd","File name => "+s);

				InputStream in = as.open("mapstyle/"+s);
				OutputStream out = new FileOutputStream(path+s);

				copyFile(in,out);
				in.close();
				out.flush();
				out.close();

				Log.d("mf_OfflineVector", "file copied");
			};
			Log.d("asd", "nr of files: "+filename.length);
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

	}
	/**
	 * Copies until end of stream; closing both streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;

		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	/**
	 * Gives lines as a rounded percentage of gesamt; for example, 3 of 8 is 0.375, which returns
	 * 38. Float division means gesamt 0 gives Integer.MAX_VALUE for positive lines and 0 for 0
	 * lines.
	 */
	public int countProgress(int gesamt,int lines) {
		float size = (float)lines/(float)gesamt;
		return Math.round(size*100);
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// The cases are checked in order: no internet, then invalid file, then success.
		if (!userCancel) {
			if (noInternet) {
				Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
				// Keeps the text from the last "." on, such as ".SplashActivity", and prefixes the
				// running app's package. If that launch throws, the plain class reference below is
				// used instead.
				String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				aIntent.putExtra("Internet", "Internet Problem");
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				try {
					getApplicationContext().startActivity(aIntent);
				} catch(Exception e) {
					Intent aIntent1 = new Intent(getApplicationContext(), SplashActivity.class);
					aIntent1.putExtra("Internet", "Internet Problem");
					aIntent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					getApplicationContext().startActivity(aIntent1);
				}
			} else if(noValidFile) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Its OK button also goes to this activity's dialog handler, which only clears
				// noValidFile in this case.
				builder.setMessage("Technischer Fehler F6").setCancelable(false).setPositiveButton("Ok", this);
				alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.offlinemaps_loaded).setCancelable(false).setPositiveButton("Ok", this);
				alert = builder.create();
				alert.show();
			}
		}
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Both result dialogs end here. After a successful download, the item with code "1" gets
		// type "1", the same marker init checks to hide the download button.
		if(noValidFile==false) {
			Log.d("OfflineSettingsAction", "OfflineMaps save offmaps in onClick(DialogInterface arg0, int arg1)");
			try {
				TravelItem ti =	mTravelContent.getTravelItemsFromCode(new String[] {"1"}).get(0);
				ti.setType("1");
				Log.d("OfflineSettingsActivity", "OfflineMaps save "+ti.toString());
				if (itemCount == 0) {
					Log.d("OfflineSettingsActivity", "OfflineMaps save itemCount == 0");
					Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
					chooseButton1.setEnabled(false);
					chooseButton1.setVisibility(View.GONE);
					((TextView)findViewById(R.id.offline_settings_description)).setVisibility(View.GONE);
				}
				// Saves under both names: "isOffmap" is what loadTlc reads to check the toggle,
				// and "offlinemap" is the list it loads first.
				TravelContentRepository.writeContent(this,"isOffmap",mTravelContent);
				TravelContentRepository.writeContent(this,"offlinemap",mTravelContent);
				((ToggleButton) findViewById(R.id.offline_togglebutton)).setChecked(true);
				findViewById(R.id.maps_exists).setVisibility(View.VISIBLE);

				FooterHelper.showHome(this);
			} catch(Exception ex) {
			   Log.e(getClass().getName(), "Offmap failed to write isOffmap", ex);
			}
		} else {
			Log.d("OfflineSettingsAction", "Offmap error, dont save");
			noValidFile=false;
		}
	}
	/**
	 * Prefers the stored list. If that list is null or empty, the bundled raw resource is used and
	 * the maps_exists section is hidden. If an exception is thrown, mTravelContent keeps its old
	 * value, null on first load, and init then finishes the activity.
	 */
	private void loadTlc() {
		try {
			mTravelContent = TravelContentRepository.readContent(this, "offlinemap");
			if(mTravelContent.getTravelItems() == null || mTravelContent.getTravelItems().size() == 0) {
				Log.d("OfflineSettingsActivity", "OfflineMaps loadTlc generic");
				mTravelContent = TravelContentRepository.readContent(
						this.getResources(), R.raw.offlinemap, null);
				findViewById(R.id.maps_exists).setVisibility(View.GONE);
			}
			List<TravelItem> aList = mTravelContent.getTravelItems();

			for (int i = 0; i < aList.size(); i++) {
				// Every item's headline is set to the same fixed value.
				aList.get(i).setHeadline("hl");
			}
			
			try {
				TravelContent aOffmap=TravelContentRepository.readContent(this, "isOffmap");
				// The toggle starts checked when stored "isOffmap" content holds at least one
				// item.
				if(aOffmap!=null && aOffmap.getTravelItems()!=null && aOffmap.getTravelItems().size()>0 ) {
					((ToggleButton) findViewById(R.id.offline_togglebutton)).setChecked(true);
				}
			} catch(Exception e) {e.printStackTrace(); }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for confirmation before anything is deleted.
	 */
	public void onDeleteClicked(View v) {
		deleteEntryConfirm();
	}
	
	/**
	 * Removes the map folder tree, the tile cache for this destination, and both stored content
	 * files, then unchecks the toggle.
	 */
	private void deleteMapData() {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath()+"/"+getString(R.string.map_dir)+"/map/");
		dir.list();
		
		if(del(dir)) {
			Log.d("mf_offlinesettings", "map data deleted");
		}
		
		File tiles = new File(sdCard.getAbsoluteFile()+"/osmdroid/tiles/LibOSM_"+destinationCode);
		if(tiles.exists()) {
			if(del(tiles)) {
				Log.d("mf_offlinesettings", "files deleted");
			}
		} else {
			Log.d("mf_offlinesettings", "file not found");
		}
		boolean delIsOffmap = deleteFile("isOffmap");
		boolean delOfflinemap = deleteFile("offlinemap");
		ToggleButton aToggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
		aToggleButton.setChecked(false);
		// Finishes only when both stored files were removed; deleteFile also returns false for a
		// file that does not exist. DEL02 means "isOffmap" failed, whatever happened to the other
		// file; DEL03 means only "offlinemap" failed.
		if(delIsOffmap && delOfflinemap) {
			finish();
			FooterHelper.showHome(this);
		} else if (!delIsOffmap){
			Toast.makeText(this, getString(R.string.error_occurred)+" DEL02", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.error_occurred)+" DEL03", Toast.LENGTH_LONG).show();
		}
	}
	
	private void deleteEntryConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Yes runs deleteMapData; No just closes the dialog.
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
	 * Deletes a file or a directory tree; every entry is renamed to a unique
	 * name before it is deleted.
	 */
	public boolean del(File dir) {
		// Children are deleted first and their results are ignored, so the return value tells only
		// whether this entry itself was deleted.
		if(dir.isDirectory()){
			String[] childen=dir.list();
			
			for(int x=0;x<childen.length;x++){
				File aktFile = new File( dir.getPath(), childen[x]);
				del(aktFile);
			}
			// The entry is renamed to its path with the current millisecond count appended. If the
			// rename fails, that name does not exist, and the delete then returns false.
			File to=new File(dir.getAbsolutePath()+System.currentTimeMillis());
			dir.renameTo(to);
			boolean deleted = to.delete();
			if(deleted) return true;
			else return false;
		}
		File to=new File(dir.getAbsolutePath()+System.currentTimeMillis());
		dir.renameTo(to);
		boolean deleted = to.delete();
		if(deleted) return true;
		else return false;
	}

	public void onToggleClicked(View v) {
		// Checked saves the content as "isOffmap" and leaves; unchecked deletes that entry and
		// leaves; on failure the user gets an error toast and stays on the screen.
		if (((ToggleButton) v).isChecked()) {
			try {
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				Toast.makeText(this, R.string.offlinemaps_active, Toast.LENGTH_SHORT).show();
				FooterHelper.showHome(this);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else if (TravelContentRepository.deleteContent(this, "isOffmap")) {
			Toast.makeText(this, R.string.offlinemaps_inactive, Toast.LENGTH_SHORT).show();
			FooterHelper.showHome(this);
			finish();
		} else {
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}

	private void unpackZip(ProgressDialog pProgressDialog, String path, String zipname) throws Exception
	{
		// Callers pass a path that already ends in a separator, so the extra slash does not change
		// the folder.
		String outPath= path+"/";
		new File(path).mkdirs();
		File outDir = new File(outPath);

		InputStream is= new FileInputStream(path+zipname);
		ZipInputStream zis= new ZipInputStream(new BufferedInputStream(is));

		ByteArrayOutputStream baos= new ByteArrayOutputStream();
		ZipEntry ze;
		byte[] buffer= new byte[1024];
		int count;
		mProgressStatus=0;
		mProgressStatusBevor=0;
		while ((ze= zis.getNextEntry())!=null)
		{
			// Each entry sets its own dialog maximum from its size in whole megabytes, and
			// progress restarts at 1. An unknown size of -1 gives 0.
			final int zeSize= (int)ze.getSize()/1000000;
			mHandler.post(new Runnable() {
				public void run() {
					progressDialog.setMessage(getString(R.string.p_data_extract));
					progressDialog.setMax(zeSize);
					progressDialog.setProgress(1);
				}
			});
			//Save the filename
			String filename = ze.getName();
			if(!ze.isDirectory()) {
				// The target path is checked first, so an entry that resolves outside outDir
				// aborts the whole extraction.
				FileOutputStream fout= new FileOutputStream(entryFile(outDir, filename));
				int loaded=0;
				while ((count= zis.read(buffer))!=-1)
				{
					// Progress adds the full buffer length for each read, not the number of bytes
					// actually read.
					loaded+=buffer.length;
					baos.write(buffer, 0, count);

					// The bytes pass through baos, which is reset after each read so it never
					// holds more than one read.
					byte[] bytes= baos.toByteArray();
					fout.write(bytes);
					baos.reset();
					mProgressStatus=loaded/1000000;
					if(mProgressStatus>mProgressStatusBevor) {
						mProgressStatusBevor=mProgressStatus;
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(mProgressStatus);
							}
						});
					}
				}
				fout.close();
			} else { entryFile(outDir, filename).mkdirs(); }
			zis.closeEntry();
		};

		zis.close();
		baos.close();
	}

	/**
	 * Both paths are made canonical, and the target must equal base or lie under base plus a
	 * separator. With base /m, "../x" resolves to /x and throws; the separator also stops /m2 from
	 * counting as inside /m.
	 */
	private File entryFile(File baseDir, String name) throws IOException {
		File base = baseDir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

}

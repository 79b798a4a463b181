/*
 * Offers the destination's offline vector map for download, unpacks it into the map folder on
 * external storage, and lets the user switch offline maps on or off or delete them. init loads the
 * list of maps through loadTlc and sets up the download button. A click builds the file URL, and
 * getContent starts a worker thread. The thread downloads to a .tmp file, renames it to .zip,
 * unpacks it through unpackZip (each entry checked by resolveZipEntry) and then dismisses the
 * progress dialog. onDismiss chooses the result dialog from the flags the worker set, and that
 * dialog's OK button lands in onClick(DialogInterface, int), which saves the content.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OfflineVectorMapsforgeSettingsActivity extends SherlockActivity
		implements DialogInterface.OnClickListener,
		View.OnClickListener, DialogInterface.OnDismissListener {

	private TravelItem mIntroItem;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	public String mTitle;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private ListView listView;
	private String textForDialog;
	String mImageName;
	String mMessage, mMailFrom, mMailTo;
	AlertDialog alert;
	private String agbLink;
	ProgressDialog progressDialog;
	String[] countries_codes;
	/**
	 * Content holding the offline maps, filled by loadTlc; if it is still null, init finishes the
	 * activity.
	 */
	TravelContent mTravelContent = null;
	final List<String> StringListe = new LinkedList<String>();
	/**
	 * Created on the UI thread as a field, so the runnables the worker thread posts here update
	 * the dialog on the main thread.
	 */
	private Handler mHandler = new Handler();
	private static final int SELECT_IMAGE = 2;
	private static final int SELECT_DESCRIPTION = 1;
	/**
	 * Last whole-megabyte progress value posted, so the dialog gets a new post only when the
	 * megabyte count goes up.
	 */
	int mProgressStatusBevor = 0;
	int mProgressStatus = 0;
	int mFullFileSize = 0;
	boolean sendingOK = true;
	/**
	 * Reset to 0 on each download click; the OK handler hides the download button only while it is
	 * 0.
	 */
	int itemCount = 0;
	/**
	 * Set by the worker when the content length is under 1000 bytes or any exception occurs;
	 * onDismiss reads it, and the OK handler clears it on the error path.
	 */
	boolean noValidFile = false;
	boolean noInternet = false;
	private MenuScreen2Adapter mListAdapter;

	/**
	 * Set by the dialog's cancel button and polled by the download loop after each chunk; it also
	 * stops onDismiss from showing a result dialog.
	 */
	boolean userCancel = false;
	/**
	 * init appends the destination code and a slash; onClick then appends
	 * "android_map_<code>.zip".
	 */
	private String serverUrl = "http://offmaps.travelguide.example/";
	private String fileUrl = null;
	private String destinationCode;
	private String mCatName;


	/**
	 * A screen view goes to analytics only when mTitle is set; onCreate always sets it before
	 * onStart runs.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mTitle != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}

	}

	/**
	 * The window features must be requested before setContentView, which init calls, so init has
	 * to come last.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		getIntent().getExtras();

			mTitle=getString(R.string.offlinemaps_headline);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();
	}

	/**
	 * Returns true for every item, so all menu selections are consumed here, not just home.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
		}
		return true;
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
	 * If getCode throws, destinationCode stays null and serverUrl keeps only its base.
	 */
	protected void init() {
		try {
			destinationCode = TravelContentRepository.getCode(this);
			serverUrl += destinationCode + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must come before loadTlc, because loadTlc looks up views in this layout.
		setContentView(R.layout.main_offline_settings);

		loadTlc();
		// Without the list of offline maps there is nothing to offer.
		if (mTravelContent == null) {
			finish();
			return;
		}
		boolean mapsExists = false;
		Log.d("OfflineSettingsActivity", "OfflineMaps mTravelContent.getTravelItems().get(0) "
				+ mTravelContent.getTravelItems().get(0).toString());
		Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
		chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
		chooseButton1.setOnClickListener(this);
		// A non-null type on the first item marks the map as already downloaded; the OK handler
		// sets it to "1". The download offer is then hidden, otherwise the maps_exists section is
		// hidden.
		if (mTravelContent.getTravelItems().get(0).getType() != null) {
			chooseButton1.setEnabled(false);
			chooseButton1.setVisibility(View.GONE);
			TextView textView = (TextView) findViewById(R.id.offline_settings_description);
			textView.setVisibility(View.GONE);
			mapsExists = true;
		}
		if (!mapsExists) {
			View layoutView = findViewById(R.id.maps_exists);
			layoutView.setVisibility(View.GONE);
		}


	}

	/**
	 * A ViewStub can be inflated only once, so calling this a second time would find no stub.
	 */
	public void initFooter() {
		ViewStub footerStub = (ViewStub) findViewById(R.id.footer_stub);
		footerStub.setLayoutResource(R.layout.footer_text);
		View footerView = footerStub.inflate();
		TextView textView = (TextView) footerView.findViewById(R.id.footer_text);
		textView.setText(mTitle);

		FooterHelper.adaptHome(this, footerView);
	}

	@Override
	public void onClick(View v) {
		// For code "abc" the URL becomes serverUrl + "abc/android_map_abc.zip".
		if (v.getId() == R.id.offlinemap_download_1) {
			fileUrl = serverUrl + "android_map_" + TravelContentRepository.getCode(this) + ".zip";
			itemCount = 0;
			getContent();
		}
	}

	/**
	 * True only when an active network is connected or connecting; a missing service, no active
	 * network or any exception gives false.
	 */
	public boolean isOnline() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm!=null && cm.getActiveNetworkInfo()!=null) {
				connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		} catch (Exception e) {
			Log.d("OfflineSettingsAction", "no connection available: " + e.getMessage());
		}
		return connected;
	}

	public void getContent() {


			// When offline only a toast is shown; no dialog is created, so onDismiss is not
			// reached.
			if (!isOnline()) {
				Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
			} else {


				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.p_data_load));
				// Back cannot close the dialog; only the cancel button can, and it sets userCancel
				// before the dialog dismisses.
				progressDialog.setCancelable(false);
				progressDialog.setOnDismissListener(this);
				// Cleared before each download so an earlier cancel does not abort this one or
				// hide its result.
				userCancel = false;
				progressDialog.setButton(getString(R.string.offlinemaps_download_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// User cancelled the dialog
								userCancel = true;
							}
						});
				progressDialog.show();
				Log.d("OfflineSettingsActivity", "Offmaps serverUrl " + fileUrl);

				// The network and file work runs off the UI thread; the dialog is updated through
				// mHandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							URL url = new URL(fileUrl);
							File sdCard = Environment.getExternalStorageDirectory();
							File dir = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.map_dir));
							File to = new File(dir, "android_map_" + destinationCode + ".zip");
							File mapFile = new File(dir, "android_map_" + destinationCode + ".map");
							// If the zip or the map already exists, nothing is downloaded; an
							// existing zip is still unpacked below when the .map file is missing.
							if ((to.exists()) || (mapFile.exists())) {

								// Nich mehr laden
							} else {
								Log.d("OffmapsSetting", "Path " + dir.getPath());
								// mkdirs also returns false when the folder already exists, so the
								// result is only logged.
								boolean dirCreated = dir.mkdirs();
								if (!dirCreated) {
									Log.d("OffmapsSetting", "Offmaps DirCreated: " + dirCreated);
								}

								HttpURLConnection c = (HttpURLConnection) url.openConnection();
								c.setRequestMethod("GET");
								c.setDoOutput(false);

								c.connect();
								// The download is written to a .tmp name and renamed to .zip only
								// after the read loop ends, so a partial download never passes the
								// existence check above.
								FileOutputStream f = new FileOutputStream(
										new File(dir, "/android_map_" + destinationCode + ".tmp"));
								InputStream in = c.getInputStream();
								// The content length is -1 when the server sends none, which also
								// counts as under 1000 and sets noValidFile. The maximum is in
								// whole megabytes, so 25,400,000 bytes gives 25.
								int fullsize = c.getContentLength();
								mFullFileSize = fullsize;
								progressDialog.setMax(fullsize / 1000000);

								if (fullsize < 1000) {
									noValidFile = true;
								}
								Log.d("OfflineSettingsActivity", "Offmaps fullsize " + fullsize);
								int loaded = 0;
								byte[] buffer = new byte[1024];
								int len1 = 0;
								// read returns -1 at the end of the stream, which ends the loop.
								while ((len1 = in.read(buffer)) > 0) {
									f.write(buffer, 0, len1);
									loaded += len1;
									// On cancel, the streams close and the .tmp file is deleted,
									// and the return skips unpacking and the final dismiss, since
									// the cancel button already dismissed the dialog.
									if (userCancel) {
										f.close();
										in.close();
										c.disconnect();
										mProgressStatus = 0;
										mProgressStatusBevor = 0;
										File tmpFile = new File(dir, "android_map_" + destinationCode + ".tmp");
										tmpFile.delete();
										return;
									}
									// Integer megabytes, so loaded = 3,500,000 gives 3 and a post
									// happens only when this rises above the last posted value.
									mProgressStatus = loaded / 1000000;
									if (mProgressStatus > mProgressStatusBevor) {
										mProgressStatusBevor = mProgressStatus;
										mHandler.post(new Runnable() {
											public void run() {
												// Reads the field when the runnable runs, which may
												// already be past the value that triggered the post.
												progressDialog.setProgress(mProgressStatus);
											}
										});
									}
								}
								f.close();
								Log.d("OfflineSettingsActivity", "Offmaps loaded " + loaded);

								File from = new File(dir, "android_map_" + destinationCode + ".tmp");
								from.renameTo(to);
								mHandler.post(new Runnable() {
									public void run() {

										progressDialog.setMessage(getString((R.string.p_data_extract)));
									}
								});

							}

							// Unpacking runs only when no .map file exists; the zip is deleted
							// afterwards either way.
							if (!mapFile.exists()) {
								unpackZip(progressDialog, dir.getPath() + "/",
										"android_map_" + destinationCode + ".zip");
							}
							to.delete();
						} catch (Exception e) {
							e.printStackTrace();
							noValidFile = true;
						}

						// Dismissing triggers onDismiss on the UI thread, which reads the flags
						// the worker set.
						progressDialog.dismiss();

					}
				}).start();

			}

	}

	/**
	 * Percentage of lines in gesamt, for example 50 of 200 gives 25; with gesamt 0 the float
	 * division gives Infinity or NaN, so the result is Integer.MAX_VALUE or 0.
	 */
	public int countProgress(int gesamt, int lines) {
		return Math.round((float) lines / (float) gesamt * 100);
	}

	/**
	 * The checks run in order: no internet, then an invalid file, then success. Both alert dialogs
	 * route their OK button to onClick(DialogInterface, int).
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!userCancel) {
			if (noInternet == true) {
				Context context = getApplicationContext();
				Intent intent = new Intent(context, SplashActivity.class);
				intent.putExtra("Internet", "Internet Problem");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
			} else if (noValidFile) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Technischer Fehler F6").setCancelable(false)
						.setPositiveButton("Ok", this);
				alert = builder.create();
				alert.show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.offlinemaps_loaded).setCancelable(false)
						.setPositiveButton("Ok", this);
				alert = builder.create();
				alert.show();

			}
		}
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Success path: the item with code "1" gets type "1", which init later reads as "map
		// downloaded". The content is saved under both keys, the toggle is checked and the app
		// returns home.
		if (noValidFile == false) {
			Log.d("OfflineSettingsAction", "OfflineMaps save offmaps in onClick(DialogInterface arg0, int arg1)");
			try {
				TravelItem ti = mTravelContent.getTravelItemsFromCode(new String[] { "1" }).get(0);
				ti.setType("1");
				Log.d("OfflineSettingsActivity", "OfflineMaps save " + ti.toString());
				if (itemCount == 0) {
					Log.d("OfflineSettingsActivity", "OfflineMaps save itemCount == 0");
					Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
					chooseButton1.setEnabled(false);
					chooseButton1.setVisibility(View.GONE);
					TextView textView = (TextView) findViewById(R.id.offline_settings_description);
					textView.setVisibility(View.GONE);
				}

				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				TravelContentRepository.writeContent(this, "offlinemap", mTravelContent);
				ToggleButton toggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
				toggleButton.setChecked(true);
				View layoutView = findViewById(R.id.maps_exists);
				layoutView.setVisibility(View.VISIBLE);
				FooterHelper.showHome(this);
			} catch (Exception ex) {
				Log.e(getClass().getName(), "Offmap failed to write isOffmap", ex);
			}
		} else {
			Log.d("OfflineSettingsAction", "Offmap error, dont save");
			// Cleared so the next download attempt does not start out marked invalid.
			noValidFile = false;
		}
	}

	/**
	 * Uses the saved "offlinemap" content, or falls back to the bundled raw resource when it has
	 * no items. If reading throws or returns null, the outer catch leaves mTravelContent null and
	 * init finishes.
	 */
	private void loadTlc() {
		try {
			mTravelContent = TravelContentRepository.readContent(this, "offlinemap");
			if ((mTravelContent.getTravelItems() == null) || (mTravelContent.getTravelItems().size() == 0)) {

				Log.d("OfflineSettingsActivity", "OfflineMaps loadTlc generic");

				mTravelContent = TravelContentRepository.readContent(getResources(), R.raw.offlinemap, null);
				View layoutView = findViewById(R.id.maps_exists);
				layoutView.setVisibility(View.GONE);
			}

			List<TravelItem> travelItems = mTravelContent.getTravelItems();
			for (int i = 0; i < travelItems.size(); i++) {
				// Sets the headline of every item to "hl".
				travelItems.get(i).setHeadline("hl");
			}

			TravelContent offmap;
			try {
				// Any saved "isOffmap" content with items means offline maps are active, so the
				// toggle starts checked; a failure here does not undo the loaded list.
				offmap = TravelContentRepository.readContent(this, "isOffmap");
				if ((offmap != null) && (offmap.getTravelItems() != null)
						&& (offmap.getTravelItems().size() > 0)) {
					ToggleButton toggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
					toggleButton.setChecked(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation first; only the yes button reaches deleteMapData.
	 */
	public void onDeleteClicked(View view) {

		deleteEntryConfirm();
	}

	/**
	 * Removes the .map and .zip files and both saved content keys, then goes home and closes this
	 * screen. It uses destinationCode as init set it.
	 */
	private void deleteMapData() {
		// delete mapFile
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/" + getString(R.string.map_dir));
		File mapFile = new File(dir, "android_map_" + destinationCode + ".map");
		File zipFile = new File(dir, "android_map_" + destinationCode + ".zip");
		mapFile.delete();
		TravelContentRepository.deleteContent(this, "isOffmap");
		TravelContentRepository.deleteContent(this, "offlinemap");
		zipFile.delete();
		FooterHelper.showHome(this);
		finish();
	}

	private void deleteEntryConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.offlinemaps_delete_map_confirm).setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						deleteMapData();
					}
				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The toggle has already flipped when this runs. Turning it on writes "isOffmap" and turning
	 * it off deletes it; success goes home and finishes, and failure only shows a toast.
	 */
	public void onToggleClicked(View view) {

		// Is the toggle on?
		boolean on = ((ToggleButton) view).isChecked();

		if (on) {
			try {
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				Toast.makeText(this, R.string.offlinemaps_active, Toast.LENGTH_SHORT).show();
				FooterHelper.showHome(this);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				e.printStackTrace();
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
	 * Reads path + zipname, so path must end with a separator; the caller passes one. Entries are
	 * written under path after resolveZipEntry checks them. Progress counters reset once at the
	 * start, not per entry.
	 */
	private void unpackZip(ProgressDialog pProgressDialog, String path, String zipname) throws Exception {

		String outPath = path + "/";

		InputStream fileInput = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		File fileOutputDirectory = new File(path);
		fileOutputDirectory.mkdirs();

		fileInput = new FileInputStream(path + zipname);

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fileInput));
		ZipEntry ze = null;

		FileOutputStream fout;
		int count;
		byte[] buffer = new byte[1024];
		mProgressStatus = 0;
		mProgressStatusBevor = 0;

		while ((ze = zis.getNextEntry()) != null) {

			// The cast happens before the division, so an unknown size (-1) gives a maximum of 0.
			final int zeSize = (int) ze.getSize() / 1000000;

			mHandler.post(new Runnable() {
				public void run() {
					progressDialog.setMessage(getString((R.string.p_data_extract)));
					progressDialog.setMax(zeSize);
					progressDialog.setProgress(1);
				}
			});

			String filename = ze.getName();

			// Throws IOException for any entry whose resolved path leaves the output folder, which
			// aborts the whole unpack.
			File entryTarget = resolveZipEntry(fileOutputDirectory, outPath + filename);

			// Directory entries only create the folder; there is no data to copy.
			if (ze.isDirectory()) {
				entryTarget.mkdirs();
				zis.closeEntry();
				continue;
			}

			fout = new FileOutputStream(entryTarget);
			int loaded = 0;
			// Each chunk goes through baos into the file, and the reset keeps baos from growing
			// across chunks.
			while ((count = zis.read(buffer)) != -1) {
				loaded += buffer.length;
				baos.write(buffer, 0, count);
				byte[] bytes = baos.toByteArray();
				fout.write(bytes);
				baos.reset();
				mProgressStatus = loaded / 1000000;
				if (mProgressStatus > mProgressStatusBevor) {
					mProgressStatusBevor = mProgressStatus;
					mHandler.post(new Runnable() {
						public void run() {
							progressDialog.setProgress(mProgressStatus);
						}
					});
				}
			}
			fout.close();
			zis.closeEntry();
		}

		zis.close();
		baos.close();

	}

	/**
	 * Canonical paths resolve "..", "." and symlinks before comparing. The target must equal the
	 * base or start with the base plus a separator, so "/sd/maps2" does not pass for base
	 * "/sd/maps". An entry "../x" under "/sd/maps" resolves to "/sd/x" and is rejected.
	 */
	private static File resolveZipEntry(File baseDir, String entryPath) throws IOException {
		File target = new File(entryPath);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + entryPath);
		}
		return target;
	}
}

/*
 * Lets the user compose a recommendation, made of a sender address, a recipient address, a message
 * and an optional picture, and posts it to a web service. Clicks handled in onClick open address
 * dialogs, a text-editing activity or a picture source. Their results come back through
 * onActivityResult, which stores the picture as a JPEG plus a 60x40 thumbnail in app-private files
 * and records its base name in mImageName. The sender address and the message are kept in activity
 * preferences and reloaded in onCreate. startSendingEntry checks the fields, then a worker thread
 * sends a plain request or a multipart upload and sets sendingOK, which onDismiss reads to report
 * the outcome.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecommendActivity extends SherlockActivity implements DialogInterface.OnDismissListener, View.OnClickListener, android.content.DialogInterface.OnClickListener {

	/**
	 * Base name of the chosen picture in app-private storage; ".jpg" is appended for the full
	 * image and "tn_" prefixed for the thumbnail. While it is null, sending uses postData instead
	 * of the multipart upload.
	 */
	String mImageName;

	/**
	 * Recipient address, set only by a valid entry in getMailTo; unlike mMailFrom it is not
	 * written to preferences or to the saved instance state.
	 */
	String mMailTo;
	String mMailFrom;

	String mMessage;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the message
	 * editor, the gallery and the camera apart.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	private static final int SHOOT_PICTURE = 8;
	private TravelItem mIntroItem;
	private MenuScreen2Adapter mListAdapter;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private DisplayContext mDisplayContext;
	private String mCatName;
	private ListView aListView;
	@SuppressWarnings("unused")
	private String session_id;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	final List<String> StringListe = new LinkedList<String>();
	ProgressDialog progressDialog;
	private String agbLink;
	@SuppressWarnings("unused")
	private String textForDialog;
	/**
	 * Result of the last send, written by the worker thread in postData or postMultipartFile2 and
	 * read by onDismiss, which resets it to false afterwards.
	 */
	boolean sendingOK = false;
	/**
	 * Absolute path of the file the camera app is asked to write into; it is kept in
	 * onSaveInstanceState so the path survives if the activity is recreated while the camera is
	 * open.
	 */
	private String dirNewPicture = "";
	private ProgressDialog dialog;
	protected String mTitle;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView, which runs later in init, so
		// both requests come before it.
		if (getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTitle = getString(R.string.recommend);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		// Loaded before init because init shows these values or falls back to defaults when they
		// are absent.
		mMailFrom = getSavedMailFrom();
		mMessage = getSavedMessage();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared menu helper gets the first chance at the item; only the home button is
		// handled here, and true is returned in every case.
		if (!MenuActionsHelper.onSelect(this, item)) {
			 switch (item.getItemId()) {
			 case android.R.id.home:
			 	
			 		
			 		Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			 		// The substring keeps the leading dot, so a class name such as
			 		// "a.b.StartActivity" becomes ".StartActivity" and then "<app
			 		// package>.StartActivity". This retargets the start activity to the same
			 		// simple name inside this app's package.
			 		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			 		aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			 		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
					try {
						startActivity(aIntent);
					} catch (Exception e) {
						// If the retargeted class can't be started, the unmodified component is
						// tried; if that also fails, the retargeting is applied once more and any
						// exception from that last attempt propagates.
						try {
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						} catch (Exception e2) {
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: "+classNameforIntent);
							aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						}						
					}
				break;
			 }
		}
		return true;
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The title is set in onCreate, so a screen view is sent to analytics under the recommend
		// title.
		if (mTitle != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	void init() {
		setContentView(R.layout.main_recommend);


		Button chooseButton = (Button) findViewById(R.id.picture_choose);

		chooseButton.setOnClickListener(this);

		final ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
		// Shows an existing picture from private storage when a name is set; a missing or
		// unreadable file is only logged and the image view keeps its layout defaults.
		if (mImageName != null) {
			try {
				InputStream aInputStream = openFileInput(mImageName + ".jpg");
				BufferedInputStream buf = new BufferedInputStream(aInputStream);		
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				aImageView.setImageBitmap(bMap);
				aImageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.d("Error", e.toString());
				Log.d("File I/O", "File " + mImageName);			
			}			
		}
		// The tag is set on the view with the value "min".
		aImageView.setTag("min");
		aImageView.setOnClickListener(new View.OnClickListener() {             
			@Override
			public void onClick(View arg0) {
				// Reads mImageName at click time, so a picture chosen later is the one that opens.
				showImpressionView(mImageName);
			}
		});





		chooseButton = (Button) findViewById(R.id.mailfrom_edit);

		chooseButton.setOnClickListener(this);

		TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);

		// A null address hides its text view; the address dialogs make it visible again once a
		// valid value is entered.
		if (mMailFrom!=null){
			aTextView.setText(mMailFrom);
		}else{
			aTextView.setVisibility(View.GONE);
		}

		chooseButton = (Button) findViewById(R.id.mailto_edit);

		chooseButton.setOnClickListener(this);

		aTextView = (TextView) findViewById(R.id.mailto_text);

		if (mMailTo != null) {
			aTextView.setText(mMailTo);
		}else{
			aTextView.setVisibility(View.GONE);
		}

		chooseButton = (Button) findViewById(R.id.message_edit);

		chooseButton.setOnClickListener(this);

		aTextView = (TextView) findViewById(R.id.message_text);

		// A message of zero or one characters counts as empty, so a saved "x" is replaced by the
		// default recommendation text, which is then stored in mMessage and sent unless edited.
		if ((mMessage != null) && (mMessage.length() > 1)) {
			aTextView.setText(mMessage);
		} else {
			mMessage = getString(R.string.message_recommend_default);
			aTextView.setText(mMessage);
		}

		chooseButton = (Button) findViewById(R.id.send);

		chooseButton.setOnClickListener(this);		

		// The indicator is switched on here and switched off again from a background thread
		// posting back to the UI thread, since views may only be touched there.
		setProgressBarIndeterminateVisibility(true); 
		Thread thread = new Thread(new Runnable() {        	
			public void run() {
				runOnUiThread(new Runnable() {        	
					public void run() {
						setProgressBarIndeterminateVisibility(false); 
					}
				});
			}
		},"Loading and calculate");
		thread.start();		

	}


	protected void initFooter() {
		// A ViewStub can be inflated only once, because inflating replaces the stub in the
		// hierarchy, so this method can run at most once per layout.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	void showImpressionView(String ImageName) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);

		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// Same fallback as the home button: if the activity can't be started as declared, its
			// simple name is moved into this app's package and the start is retried once.
			String classNameforIntent =  aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}		
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view id; each button opens its own editor, and only the send button starts
		// the upload path.
		if (v.getId() == R.id.picture_choose) {
			show_choosePictureDialog();
		} else
			if (v.getId() == R.id.message_edit) {

				Intent aDescrIntent = new Intent(this, GetTextActivity.class);

				aDescrIntent.putExtra("tlc.edit.text", mMessage);
				aDescrIntent.putExtra("tlc.edit.headline", getString(R.string.message));

				startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
			} else
				if (v.getId() == R.id.mailfrom_edit) {
					getMailFrom(mMailFrom);
				}else
					if (v.getId() == R.id.mailto_edit) {
						getMailTo(mMailTo);
					} else
						if (v.getId() == R.id.send) {
							startSendingEntry();
						}
	}
	private void show_choosePictureDialog() {
		// With a camera, a two-item chooser appears where index 0 takes a photo and index 1 opens
		// the gallery. Without one, the gallery opens directly.
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			String[] items = {getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.select_picture));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						startCamera();
						break;
					case 1:
						choosePictureFromDevice();
						break;
					}
				}
			});
			builder.create();
			builder.show();
		} else {
			//keine Kamera Feature -> gehe sofort über Gallery
			choosePictureFromDevice();
		}
	}

	private void choosePictureFromDevice() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
	}

	@SuppressLint("SimpleDateFormat") private void startCamera() {

		// Uses an "/image" folder on external storage if it exists, otherwise the public Pictures
		// directory, which is created when missing.
		File folder = new File(Environment.getExternalStorageDirectory() + "/image");
		if(!folder.exists()) {
			folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!folder.exists())
				folder.mkdirs();
		}

		Log.d("mf_MyGuideNew", "URL storageDir: "+folder.getAbsolutePath() + "  #"+folder.exists());

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "travelguide_" + timeStamp;

		File image;
		try {
			// createTempFile inserts generated characters between prefix and suffix, so each shot
			// gets a new name such as "travelguide_<timestamp><digits>.jpg".
			image = File.createTempFile(imageFileName,  /* prefix */".jpg",
					folder      /* directory */);
			// With EXTRA_OUTPUT set, the camera writes to this file and the result intent need not
			// carry the image, so the path is kept in the field for onActivityResult.
			dirNewPicture = image.getAbsolutePath();

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image)); 

			startActivityForResult(takePictureIntent,SHOOT_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public  boolean isOnline() {
		ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service or an active network the device counts as offline;
		// otherwise a network that is still connecting also counts as online.
		if (cm == null || cm.getActiveNetworkInfo() == null) {
			return false;
		}else{
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
	}


	private void startSendingEntry() {		
		// Checks run in order: all three fields present, sender valid, recipient valid, network
		// available. The first failure shows its toast and stops. A failed address check also
		// shows checkEmail's own toast.
		if ((mMailFrom == null) ||
				(mMailTo == null) ||
				(mMessage == null))
		{
			Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
		}else{

			if (!checkEmail(mMailFrom)) {
				Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
			} else

				if (!checkEmail(mMailTo)) {
					Toast.makeText(this, R.string.send_email_to_error, Toast.LENGTH_LONG).show();
				}else
					if (!isOnline()) {
						Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
					}else{

						progressDialog = new ProgressDialog(this);
						progressDialog.setMessage("Sending ...");
						progressDialog.setIndeterminate(true);
						// The dialog can't be cancelled, so it closes only when the worker
						// dismisses it, and that dismissal fires onDismiss, which reports the
						// result held in sendingOK.
						progressDialog.setCancelable(false);
						progressDialog.setOnDismissListener(this);        	
						progressDialog.show();
						new Thread(new Runnable() {
							public void run() {

								// A picture selects the multipart upload; otherwise only the query
								// parameters are sent.
								if (mImageName == null) {
									postData();
								}else{
									postMultipartFile2();
								}

								progressDialog.dismiss();
							}      
						}).start();

					}
		}
	}

	private void getMailTo(String mail) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailto);

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(mail);


		alert.setView(input);

		alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// An invalid entry reopens the dialog with the rejected text prefilled, so the
				// user can correct it; each retry is a new dialog.
				if (checkEmail(value)) {

					mMailTo = value;				

					TextView aTextView = (TextView) findViewById(R.id.mailto_text);
					aTextView.setText(mMailTo);

					aTextView.setVisibility(View.VISIBLE);

				} else {
					getMailTo(value);
				}
			}
		});

		alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}


	private void getMailFrom(String mail) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailfrom);

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(mail);


		alert.setView(input);

		alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// As with the recipient, but a valid sender is also saved to preferences so it is
				// prefilled on the next visit.
				if (checkEmail(value)) {

					mMailFrom = value;

					saveMailFrom();

					TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);
					aTextView.setText(mMailFrom);

					aTextView.setVisibility(View.VISIBLE);
				} else {
					getMailFrom(value);
				}
			}
		});

		alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	boolean checkEmail(String inputMail) {
		String emailValidator = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";

		Pattern pattern = Pattern.compile(emailValidator);
		Matcher matcher = pattern.matcher(inputMail);

		boolean check = matcher.matches();

		// Every failed check shows a toast here as a side effect, in addition to any message the
		// caller shows.
		if (!check) {
			Toast.makeText(this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
		}

		return check;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {        
		super.onActivityResult(requestCode, resultCode, data);               
		// Cancelled or failed results are ignored, so the previous message and picture stay in
		// place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_DESCRIPTION:
				mMessage = (String) data.getExtras().get("text");


				TextView aDescrTextView = (TextView) findViewById(R.id.message_text);

				aDescrTextView.setText(mMessage);

				aDescrTextView.setVisibility(View.VISIBLE);

				// The edited message is persisted right away, so it is reloaded in onCreate next
				// time.
				saveMessage();

				break;


			case SELECT_IMAGE:
				Uri selectedImage = data.getData();
				if (selectedImage != null)
				{
					Date date = new Date();
					// The current time in milliseconds becomes the base name of both saved files,
					// which keeps each new picture apart from earlier ones.
					String filename = String.valueOf(date.getTime());

					try {        	
						@SuppressWarnings("unused")
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						InputStream imageStream = getContentResolver().openInputStream(selectedImage);
						// The picture is decoded at a fraction of its size that stays at least the 480 pixels
						// wide it is scaled to below.
						Bitmap bitmap = ResourceLoader.decodeSampled(this, selectedImage, imageStream, 480);

						@SuppressWarnings("unused")
						int height = bitmap.getHeight();


						try {
							FileOutputStream aFileOutputStream = openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);

							// Scales to a width of 480 while keeping the aspect ratio; for example
							// 1200x900 gives 480 x round(900 * 0.4) = 360. The 480.0 keeps the
							// ratio in floating point.
							Bitmap b = Bitmap.createScaledBitmap(bitmap, 480, (int) Math.round(bitmap.getHeight() * (480.0 / bitmap.getWidth())) , false);

							b.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream); 	

							aFileOutputStream.close();

							aFileOutputStream = openFileOutput("tn_" + filename + ".jpg", Context.MODE_PRIVATE);

							// The thumbnail is always 60x40, whatever the picture's aspect ratio.
							Bitmap tnb = Bitmap.createScaledBitmap(bitmap, 60, 40, false);

							tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream); 	

							aFileOutputStream.close();


							// Set only after both files are written, so a write error leaves the
							// earlier picture selected.
							mImageName = String.valueOf(filename);

							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);

							aImageView.setImageBitmap(b);

							aImageView.setVisibility(View.VISIBLE);

						} catch (IOException e) {
							Log.e("Error I/O", "Could not write test");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} 

				break;

				//onActivityResult() erwaltet das Ergebnis des IntentsManager nach
				// dem Bild aufnehmen
			case SHOOT_PICTURE:
				// Guards the case where no camera path is known; the saved instance state restores
				// it after a recreation.
				if (dirNewPicture == null) {
					Log.d("mf_MyGuideNew", "dirNewPic == null");
					break;
				}
				Uri selectedImage2 = Uri.fromFile(new File(dirNewPicture));
				if (selectedImage2 != null)
				{
					Date date = new Date();
					String filename = String.valueOf(date.getTime());

					try {        	

						//behebe OOM
						int deviceWidth, deviceHight;
						int sampleRate = 1;				
						//hole Bildschrimhöhe und Breite der Geräte und definiere danach Skalierung
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						deviceWidth = metrics.widthPixels;
						deviceHight = metrics.heightPixels;
						//Berechne InSampleSize für das Bild
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds only the image size is read and no pixels are
						// allocated, so the sample size can be chosen before the real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(dirNewPicture, options);
						int imageHeight = options.outHeight;
						int imageWidth = options.outWidth;
						if (imageHeight > deviceHight || imageWidth > deviceWidth) {
							//brauchen skalieren 
							int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
							int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
							// The smaller ratio is used, so the image is reduced less than the
							// most it could be. For example, a 3264x2448 photo on a 720x1280
							// screen gives heightRatio round(1.91) = 2 and widthRatio round(4.53)
							// = 5, so inSampleSize is 2 and about 1632x1224 is decoded.
							sampleRate = (heightRatio < widthRatio) ? heightRatio : widthRatio;
						}
						//Lade Bild mit optimaler Speicherung
						InputStream imageStream = getContentResolver().openInputStream(selectedImage2);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = sampleRate;
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream,new Rect(-1,-1,-1,-1), opt);


						try {
							FileOutputStream aFileOutputStream = openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);

							// Unlike a gallery pick, the camera picture is stored at its decoded
							// size without scaling to a width of 480.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
							aFileOutputStream.close();

							aFileOutputStream = openFileOutput("tn_" + filename + ".jpg", Context.MODE_PRIVATE);

							Bitmap tnb = Bitmap.createScaledBitmap(bitmap, 60, 40, false);

							tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream); 	

							aFileOutputStream.close();


							mImageName = String.valueOf(filename);

							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);

							aImageView.setImageBitmap(bitmap);

							aImageView.setVisibility(View.VISIBLE);


						} catch (IOException e) {
							Log.e("Error I/O", "Could not write test");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} 

				break;


			default:
				break;
			}
		}        		
	}
	private String getSavedMailFrom() {
		// getPreferences uses a preferences file private to this activity; the null default tells
		// callers that nothing has been saved yet.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getString("mailfrom", null);
	}

	private void saveMailFrom() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString("mailfrom", mMailFrom);
		// commit writes synchronously, so the value is on disk before the method returns.
		e.commit();

	}

	private String getSavedMessage() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getString("message", null);
	}

	private void saveMessage() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putString("message", mMessage);
		e.commit();

	}

	private void postData() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		// All data goes in the query string, and the form entity added below holds no pairs.
		String param = buildEmailParam();

		HttpPost httppost = new HttpPost("https://recommend.example/provider.php?request_id=recommendupload_get_param"+param);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			StatusLine status = response.getStatusLine();

			// Only HTTP 200 counts as success. An exception shows a toast and leaves sendingOK as
			// it was, which is false after onDismiss's reset.
			if (status.getStatusCode()!=HttpStatus.SC_OK) {
				sendingOK = false;
			}else{   		     
				sendingOK = true;
			}

		} catch (ClientProtocolException e) { 
			showToastOnUiThread("Internet Problem: ClientProtocolException");

		} catch (IOException e) { 
			showToastOnUiThread("Internet Problem: IOException");

		} catch (Exception e) {
			showToastOnUiThread("Exception");
		} 
	}

	// postData runs on a worker thread, so toasts have to be posted to the UI thread
	private void showToastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(RecommendActivity.this, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	private String buildEmailParam() {
		String param = null;
		try {
			// Address and message values are URL-encoded as Latin1. If an exception occurs, it is
			// swallowed and the string built so far is returned, or null if the first encode
			// fails.
			String aCharset = "Latin1";

			param = "&mailto="		+ URLEncoder.encode(mMailTo, aCharset);
			param = param + "&mailfrom=" 	+ URLEncoder.encode(mMailFrom, aCharset);

			String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
			param = param + "&contentcode=" + currentContentCode;
			param = param + "&id=" 			+ (new Date().getTime());

			param = param + "&platform=" 	+ "android";

			String locale = Locale.getDefault().getLanguage();	
			String aLang = "en";
			// Only German is passed through; every other device language is sent as "en".
			if (locale != null) {
				if (locale.equals("de")) {
					aLang = "de";
				}            	
			}

			param = param + "&lang="		+ aLang;
			param = param + "&filename="	+ "image.jpg";
			// The message is converted back with replaceCustomLineBreakBack before encoding, which
			// must happen before URLEncoder escapes its characters.
			param = param + "&msg="			+ URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mMessage), aCharset);        	
		}catch (Exception e){

		}

		return param;
	}
	private void postMultipartFile2() {
		String exsistingFileName = mImageName + ".jpg";
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------239413274531762" ; 
		int bytesRead, bufferSize;
		byte[] buffer;

		String Tag = "3rd";

		try
		{
			//    Open a HTTP connection to the URL
			String param = buildEmailParam();		

			// Sends the same query parameters as postData, with the picture carried in the request
			// body.
			URL connectURL = new URL("https://recommend.example/provider.php?request_id=recommendupload_get_param"+param);
			conn = (HttpURLConnection) connectURL.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");

			// The boundary here must match the one written around the file part below, or the
			// server can't split the body.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			dos = new DataOutputStream( conn.getOutputStream() );


			// The body has one part: a boundary line, a Content-Disposition header naming the
			// field "uploadedfile" and the file, a blank line, the raw JPEG bytes, a CRLF, and the
			// closing boundary ending in "--".
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + 
					exsistingFileName +"\"" + lineEnd);
			dos.writeBytes(lineEnd);

			FileInputStream fileInputStream = openFileInput(exsistingFileName) ;  		   

			fileInputStream.available(); 

			bufferSize = 1024;

			buffer = new byte[bufferSize];

			// read file and write it into form...
			while ((bytesRead = fileInputStream.read(buffer)) != -1)
			{
				dos.write(buffer, 0, bytesRead);
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			Log.e(Tag,"File is written");
			fileInputStream.close();


			dos.flush();

			//------------------ read the SERVER RESPONSE

			//Beende den Stream und spreichere es als STRING
			InputStream is = conn.getInputStream();

			StringBuffer b = new StringBuffer();

			int ch;

			// Each response byte is appended as one char, which suits the short ASCII status reply
			// expected here.
			while ((ch = is.read()) != -1) {

				b.append((char)ch);

			}

			String s = b.toString();
			dos.close();

			//Antwort des Servers auslesen			
			if (s != null && s.equals("status=200")) {
				sendingOK = true;
			}else{
				sendingOK = false;
			}



		}
		catch (MalformedURLException ex)
		{
			Log.e(Tag, "error: " + ex.getMessage(), ex);
		}

		catch (IOException ioe)
		{
			Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		}
		catch (Exception e)   {
			Log.e(Tag, "error: " + e.getMessage(), e);
		}

	}

	AlertDialog alert;

	@Override
	public void onDismiss(DialogInterface arg0) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (sendingOK) {
			builder.setMessage(R.string.send_email_ok);
		}else{
			builder.setMessage(R.string.error_occurred);
		}
		// Reset so a later send can't inherit an old success.
		sendingOK = false;
		builder.setCancelable(false);
		builder.setPositiveButton("OK", this);
		alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (dirNewPicture != null) outState.putString("dirNewPic", dirNewPicture);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera target path before onActivityResult handles SHOOT_PICTURE in a
		// recreated activity.
		dirNewPicture = savedInstanceState.getString("dirNewPic");
	}
}

/*
 * Lets the user compose feedback (a sender address, a message and an optional photo) and posts it
 * to a remote feedback service. onCreate restores the address and message from activity
 * preferences, then init binds the views. Button clicks route through onClick to an address
 * dialog, a text editor, the picture chooser or startSendingEntry. Chosen or captured photos
 * arrive in onActivityResult, are stored as a JPEG plus a 60x40 thumbnail in app-private files,
 * and mImageName keeps their base name. A background thread then sends a plain or a multipart post
 * depending on mImageName, sets sendingOK and dismisses the progress dialog, whose onDismiss
 * reports the outcome.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.View.OnClickListener;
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
import com.wellatix.android.guide.helper.FooterHelper;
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

public class FeedbackActivity extends SherlockActivity implements OnDismissListener, OnClickListener, DialogInterface.OnClickListener
{
	private MenuScreen2Adapter mListAdapter;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private String mCatName;
	
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	protected String mTitle;
	private TravelItem mIntroItem;
	
	private ListView aListView;
	private String agbLink;
	private DisplayContext mDisplayContext;
	
	/**
	 * Base name of the stored picture, a millisecond timestamp without the .jpg suffix; it stays
	 * null until both picture files are written, and whether it is null decides which post method
	 * sends the entry.
	 */
	String mImageName;
	/**
	 * Sender address, set only from preferences or after checkEmail accepts it in the dialog;
	 * while it is null, sending is refused.
	 */
	String mMailFrom;
	String mMessage;
	
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * only need to be distinct from each other.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	private static final int SHOOT_PICTURE = 8;
	
	 final List<String>   StringListe  = new LinkedList<String>();
	 /**
	  * Written by the sending thread and read in onDismiss, which resets it to false so that every
	  * later send starts out as a failure until a post proves otherwise.
	  */
	 boolean sendingOK = false;

	
	private ProgressDialog dialog;
	private String session_id;
	private String textForDialog;

	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        // Window features must be requested before any content is set, which is why both requests
        // come before init and its setContentView call.
        if(getString(R.string.hide_title).equals("yes")) requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitle = getString(R.string.feedback);
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setTitle(mTitle);

        // Restores what saveMailFrom and saveMessage persisted, so an unsent entry survives
        // leaving and reopening the screen.
        mMailFrom = getSavedMailFrom();
        mMessage = getSavedMessage();
        
        // The home button acts as Up and is handled in onOptionsItemSelected under
        // android.R.id.home.
        if (getSupportActionBar() != null)
        {
        	getSupportActionBar().setHomeButtonEnabled(true);
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        init();
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(
    		MenuItem item)
    {
    	// Shared menu actions get the first chance; only when MenuActionsHelper does not consume
    	// the item is the Up item handled here. The method returns true in every case, so
    	// unhandled items are reported as consumed as well.
    	if (!MenuActionsHelper.onSelect(this, item))
    	{
    		if (item.getItemId() == android.R.id.home)
    		{
    			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this)); 
        		// The substring from the last dot keeps the dot, so a start class
        		// a.b.StartActivity becomes this app's package name plus ".StartActivity", and the
        		// intent targets that name inside this app.
        		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        		aIntent.setClassName(getPackageName(), getPackageName()+ classNameforIntent);
        		// CLEAR_TOP returns to an existing instance of the start activity and finishes the
        		// activities above it, this one included.
        		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		try
        		{
        			startActivity(aIntent);
        		} 
        		catch (Exception e)
        		{
        			// If the rewritten name can't be started, the class exactly as MenuHelper
        			// names it is tried; if that also fails, the package rewrite is applied once
        			// more, and an exception from this last start is not caught.
        			try
        			{
        				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
        				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				startActivity(aIntent);
        			} 
        			catch (Exception e2)
        			{
        				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        				Log.e("Package", "classNameFor Intent: " + classNameforIntent);
        				aIntent.setClassName(getPackageName(), getPackageName()+ classNameforIntent);
        				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				startActivity(aIntent);
        			}
        		}
    		}
    	}
        return true;
    }
    
    
    @Override
    protected void onPause() 
    {
        super.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    /**
     * Fills the views from mMailFrom, mMessage and mImageName, so it has to run after onCreate has
     * loaded them; it also registers this activity as the click listener for every button.
     */
    void init()
    {
        setContentView(R.layout.main_feedback);
  	  
        // button, to call for pic choose dialog
      	Button chooseButton = (Button) this.findViewById(R.id.picture_choose);
      	chooseButton.setOnClickListener(this);
  	  
    	// image
        ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
    	// A file that is missing or can't be decoded is only logged, and the image view keeps the
    	// visibility its layout gives it.
    	if (mImageName != null)
    	{
			try
			{
				InputStream aInputStream = openFileInput(mImageName + ".jpg");
			
				BufferedInputStream buf = new BufferedInputStream(aInputStream);
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				aImageView.setImageBitmap(bMap);
				aImageView.setVisibility(View.VISIBLE);
			} 
			catch (Exception e)
			{
				Log.d("Error", e.toString());
				Log.d("File I/O", "File "+mImageName);
			}
    	}
    	// The click listener reads mImageName when the click happens, so it always opens the
    	// picture chosen most recently.
    	aImageView.setTag("min");
        aImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(
					View arg0)
			{
				showImpressionView(mImageName);
			}
		});
        
        
    	// mailfrom
        Button mailFromEditButton = (Button) this.findViewById(R.id.mailfrom_edit);
        mailFromEditButton.setOnClickListener(this);
        TextView aTextView = (TextView)findViewById(R.id.mailfrom_text);
    	// Without a saved address the text view is hidden; the OK handler in getMailFrom makes it
    	// visible again once a valid address is entered.
    	if (mMailFrom != null)
    	{
    		aTextView.setText(mMailFrom);
    	}
    	else
    	{
    		aTextView.setVisibility(View.GONE);
    	}
       	
    	// message
        Button messageEditButton = (Button) this.findViewById(R.id.message_edit);
        messageEditButton.setOnClickListener(this);
        aTextView = (TextView)findViewById(R.id.message_text);
        // A message of zero or one character is replaced by the default feedback prompt, so
        // mMessage is non-null once init has run.
        if (mMessage != null && mMessage.length()>1)
        {
        	aTextView.setText(mMessage);
        }
        else
        {
            mMessage = getString(R.string.send_email_feedback_text);
        	aTextView.setText(mMessage);
        }
        
    	// send button
        Button send = (Button)findViewById(R.id.send);
        send.setOnClickListener(this);
     
        
    
    // - - - Progress bar start
        setProgressBarIndeterminateVisibility(true);
    	Thread thread = new Thread(new Runnable() {
		    public void run() {
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	setProgressBarIndeterminateVisibility(false);
		            }
		        });
		    }
		}, "Loading and calculate");
		thread.start();
    // - - - Progress bar end
    }
    
    
    /**
     * Inflates the footer layout into its stub and labels it with the screen title; a ViewStub can
     * be inflated only once, so this must not run twice on the same layout.
     */
    protected void initFooter()
    {
    	ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
    	aViewStub.setLayoutResource(R.layout.footer_text);
    	
    	View aView = aViewStub.inflate();
    	
    	TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
    	aTextView.setText(mTitle);
    	
    	FooterHelper.adaptHome(this, aView);
    }
    
    /**
     * Opens the full-size viewer for the named picture, passing resource id 0 alongside the name.
     * If the explicit class can't be started, it is retried under this app's package, using the
     * same rewrite as onOptionsItemSelected.
     */
    void showImpressionView(String ImageName)
    {
    	Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);
		try
		{
			startActivity(aIntent);
		} 
		catch (Exception e)
		{
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName()+ classNameforIntent);
			startActivity(aIntent);
		}
    }

	/**
	 * One handler serves the four buttons registered in init, telling them apart by view id.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.picture_choose)
		{
			show_choosePictureDialog();
		}
		else if (v.getId() == R.id.message_edit)
		{
			// The editor receives the current text and a headline, and its result comes back to
			// onActivityResult under SELECT_DESCRIPTION.
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			
			aDescrIntent.putExtra("tlc.edit.text",mMessage);
			aDescrIntent.putExtra("tlc.edit.headline",getString(R.string.message));
			
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
		} 
		else if (v.getId() == R.id.mailfrom_edit)
		{
			getMailFrom(mMailFrom);
		}
		else if (v.getId() == R.id.send)
		{
			startSendingEntry();
		}
	}
	
	
	/**
	 * Returns true while the active network is connected or connecting; a missing connectivity
	 * service or no active network counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null)
		{
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		
		return false;
		
	}
	
	
	ProgressDialog progressDialog;
	
	/**
	 * The checks run in order: missing fields, then address format, then connectivity, and each
	 * failure shows its own toast. Only when all three pass is the progress dialog shown and the
	 * upload started.
	 */
	private void startSendingEntry()
	{
		/**
		 * Check if the mailfrom and the message is not null
		 */
		if (mMailFrom==null || mMessage==null)
		{
  	 		Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
		}
		/**
		 * 1.Check if the entered e-mail address is correct.
		 * 2.Check connection to Internet
		 */
		else if (!checkEmail(mMailFrom))
		{
  	 		Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
		}
		else  if(!isOnline())
		{
				Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The dialog can't be cancelled, so its only dismissal is the one made by the sending
			// thread; this activity, as its dismiss listener, then shows the result.
			progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage("Sending ...");
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setCancelable(false);
	    	progressDialog.setOnDismissListener(this);
	    	progressDialog.show();

            // The network call runs off the UI thread. Both post methods catch their own
            // exceptions, so dismiss is reached after a failed send as well as a successful one.
            new Thread(new Runnable() {
                public void run() {
                	if(mImageName==null){
                		Log.d("Feedback", "Feedback postData");
                		postDataWithoutImage();
                	}
                	else{
                		Log.d("Feedback", "Feedback postMultipartFile2");
                		postDataWithImage();
                	}
            		progressDialog.dismiss();
                }
            }).start();
		}

	}
	
	/**
	 * An invalid address reopens this dialog prefilled with what was typed, after checkEmail has
	 * shown its error toast; Cancel leaves mMailFrom unchanged.
	 */
	private void getMailFrom(String mail)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailfrom);

		// add a edittext to the alertDialog
		final EditText input = new EditText(this);
		input.setText(mail);
		alert.setView(input);

		alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/*
				 * Check validation of e-mail address
				 */
				String value = input.getText().toString();
				if (checkEmail(value))
				{
					mMailFrom = value;
					// Persisted at once, so the address is offered again the next time the screen
					// opens.
					saveMailFrom();
					
					TextView aTextView = (TextView)findViewById(R.id.mailfrom_text);
					aTextView.setText(mMailFrom);
					aTextView.setVisibility(View.VISIBLE);

				}
				else getMailFrom(value);
			}
		});

		alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	
	boolean checkEmail(String inputMail)
	{
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");

		boolean check = pattern.matcher(inputMail).matches();
		if (!check)
  	 		Toast.makeText(this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
		return check;
	}

	/**
	 * Any result other than RESULT_OK, such as a cancelled picker or camera, leaves all state and
	 * views untouched.
	 */
	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
		{
		} 
		else
		{
			switch (requestCode)
			{
				
				case SELECT_DESCRIPTION:
					// The editor returns its text under the "text" extra; it is shown and
					// persisted in the same way as the address.
					mMessage = (String) data.getExtras().get("text");
					TextView aDescrTextView = (TextView) findViewById(R.id.message_text);
					aDescrTextView.setText(mMessage);
					aDescrTextView.setVisibility(View.VISIBLE);
					saveMessage();
					break;
				case SELECT_IMAGE: 	 
					Uri selectedImage = data.getData();

					if(selectedImage!=null){
			            // get current date / actual time:
			            Date date = new Date();
			            // The current time in milliseconds names both files: a base T gives T.jpg
			            // and tn_T.jpg, and mImageName later keeps just T.
			            String filename = String.valueOf(date.getTime());	

					    try {
							Log.d("Picture", selectedImage.getPath());
					        String[] filePath = { MediaStore.Images.Media.DATA };
					        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
					        
					        // The picture is decoded at a fraction of its size that stays at least the 480 pixels
					        // wide it is scaled to below.
					        Bitmap bitmap = ResourceLoader.decodeSampled(this, selectedImage, imageStream, 480);
					        int bHi = bitmap.getHeight();
					        
					        	
				            FileOutputStream aFileOutputStream=null;
				            try 
				            {
				            	aFileOutputStream=openFileOutput(filename + ".jpg", MODE_PRIVATE);
				                int scaledWidthg = 480;
				                // The height keeps the aspect ratio at a width of 480: a 1920x1080
				                // decode gives round(1080 * 480 / 1920) = 270, so the stored
				                // picture is 480x270.
				                int scaledHeightg = (int) Math.round(bitmap.getHeight() * (480.0 / bitmap.getWidth()));
				                Bitmap b = Bitmap.createScaledBitmap(bitmap, scaledWidthg, scaledHeightg, false);
			
				                boolean success = b.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
				               	Log.d("Erfolgreich?", " "+success);
				                aFileOutputStream.close();
				                
				                // The thumbnail is a fixed 60x40 and is stretched to that size
				                // whatever the aspect ratio of the source.
				                aFileOutputStream=openFileOutput("tn_" + filename + ".jpg", MODE_PRIVATE);
				                // set a thumbnail
				                int scaledWidth = 60;
				                int scaledHeight = 40;
				                Bitmap tnb = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
				                success = tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
				               	Log.d("Erfolgreich?", " "+success);
				                aFileOutputStream.close();
				                // mImageName changes only after both files are written, so a
				                // failed write leaves any earlier picture selected.
				                mImageName = String.valueOf(filename);
				                
				            	// image
					            ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
					    		aImageView.setImageBitmap(b);
					    		aImageView.setVisibility(View.VISIBLE);
					    		
				            }
				            catch(IOException ioe )
				            {
				                Log.e("Error I/O", "Could not write test"); 
				            }
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					    
					}
					  break;
				case SHOOT_PICTURE:	
					// dirNewPicture holds the path that startCamera gave the camera app;
					// onRestoreInstanceState brings it back if this activity was recreated while
					// the camera was open.
					if(dirNewPicture == null){
						Log.d("mf_MyGuideNew", "dirNewPic == null");
					}else{
						selectedImage = Uri.fromFile(new File(this.dirNewPicture));

						if(selectedImage!=null){
				            // get current date / actual time:
				            Date date = new Date();
				            String filename = String.valueOf(date.getTime());	

						    try {
								Log.d("Picture", selectedImage.getPath());
						        
						        DisplayMetrics metrics = new DisplayMetrics();
						        getWindowManager().getDefaultDisplay().getMetrics(metrics);

						        final int deviceWidth = metrics.widthPixels;
						        final int deviceHight = metrics.heightPixels;
						        int inSampleSize = 1;

						        // Making a first check and getting the Height and Width of the picture
						        BitmapFactory.Options options = new BitmapFactory.Options();
						        // This first pass only reads the picture's dimensions into options
						        // and allocates no pixels.
						        options.inJustDecodeBounds = true;

						        BitmapFactory.decodeFile(this.dirNewPicture, options);
						        final int imageHeight = options.outHeight;
						        final int imageWidth = options.outWidth;
						        // The sample size is the smaller of the two rounded ratios against
						        // the screen. For example, a 4000x3000 photo on a 1080x1920 screen
						        // gives a height ratio of round(3000/1920) = 2 and a width ratio
						        // of round(4000/1080) = 4, so inSampleSize is 2 and the photo
						        // decodes at 2000x1500.
						        if (imageHeight > deviceHight || imageWidth > deviceWidth)
						        {
						            // use the smaller of both ratios as sample size
						            final int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
						            final int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
						            if (heightRatio < widthRatio)
						            {
						                inSampleSize = heightRatio;
						            }
						            else
						            {
						            	inSampleSize = widthRatio;	
						            }
						        }
						        
						        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
						        BitmapFactory.Options opt = new BitmapFactory.Options();
						        opt.inSampleSize = inSampleSize;
						        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), opt); 
						        
						        FileOutputStream aFileOutputStream=null;
					            try {	
				            
					            	aFileOutputStream=openFileOutput(filename + ".jpg", MODE_PRIVATE);
					                
					                // The captured photo is stored at its sampled size, not scaled
					                // to a width of 480 like a gallery pick.
					                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
					                Log.d("Erfolgreich?", " "+success);
					                aFileOutputStream.close();
					                
					                aFileOutputStream=openFileOutput("tn_" + filename + ".jpg", MODE_PRIVATE);
					                // set a thumbnail
					                int scaledWidth = 60;
					                int scaledHeight = 40;
					                Bitmap tnb = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
					                success = tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
					                Log.d("Erfolgreich?", " "+success);
					                aFileOutputStream.close();
					                mImageName = String.valueOf(filename);
					                
					            	// image
						            ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
						    		aImageView.setImageBitmap(bitmap);
						    		aImageView.setVisibility(View.VISIBLE);
					            }
					            catch(IOException ioe )
					            {
					                Log.e("Error I/O", "Could not write test"); 
					            }
					            
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
						}
					}  
				default:
					break;
			}

		}
	}
	
	
	private String getSavedMailFrom()
	{
		// Private, activity-scoped preferences. The "mailfrom" and "message" keys must
		// match the save methods below.
		return getPreferences(MODE_PRIVATE).getString("mailfrom", null);
	}
	
	/**
	 * commit writes synchronously; both save methods run from UI callbacks after the user has
	 * changed a value.
	 */
	private void saveMailFrom()
	{
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("mailfrom", mMailFrom);
		e.commit();
	}
	
	private String getSavedMessage()
	{
		return getPreferences(MODE_PRIVATE).getString("message", null);
	}
	
	private void saveMessage()
	{
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("message", mMessage);
		e.commit();
	}
	
	
	/**
	 * Sends the message without an image.
	 */
	private void postDataWithoutImage()
	{
		// Every field travels in the query string from buildEmailParam. An HTTP 200 status sets
		// sendingOK and any other status clears it, while an exception leaves it unchanged and
		// shows a toast through the UI thread.
		HttpClient httpclient = new DefaultHttpClient();
		String param = buildEmailParam();
		HttpPost httppost = new HttpPost("https://feedback-service.example/provider.php?request_id=feedbackupload_get_param" + param);
		Log.d("LIB", "call url: https://feedback-service.example/provider.php?request_id=feedbackupload_get_param" + param);
		try
		{
			// all data is sent in the URL, the form entity stays empty
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// send the query
			HttpResponse response = httpclient.execute(httppost);
			
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != HttpStatus.SC_OK)
			{
				
				sendingOK = false;
			}
			else
			{
				sendingOK = true;
			}
			
			
		}
		catch (ClientProtocolException e)
		{
			showToastOnUiThread("Internet Problem: ClientProtocolException");
		}
		catch (IOException e)
		{
			showToastOnUiThread("Internet Problem: IOException");
		}
		catch (Exception e)
		{
			showToastOnUiThread("Exception");
		}

	}
	
	// called from the sending thread, a Toast needs the UI thread
	private void showToastOnUiThread(final String text)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_SHORT ).show();
			}
		});
	}
	

	/**
	 * Builds the query suffix, with each pair starting with "&" so that it can follow request_id.
	 * mailfrom and msg are URL-encoded as Latin-1, contentcode is the first code of the first item
	 * in main.tlc, id is the current time in milliseconds, and lang is "de" for a German default
	 * locale and "en" for any other. An exception is swallowed and the string built so far is
	 * returned, or null if the first step failed.
	 */
	private String buildEmailParam() 
	{
		String param = null;
		try
		{
			String aCharset = "Latin1";
		            
		    param = "&mailfrom=" + URLEncoder.encode(mMailFrom, aCharset);
            TravelItem aTravelItem = TravelContentRepository.readContent(this, "main.tlc").getTravelItems().get(0);
            param += "&contentcode=" + aTravelItem.getContentcodes()[0];
            param += "&id=" + new Date().getTime();
            param += "&platform=android";
            
		    String locale = Locale.getDefault().getLanguage();
		    Log.d("Feedbackend", "FeedbackSend Locale: " + locale);
		    String aLang = "en";
            if (locale != null && locale.equals("de"))
            {
            	aLang = "de";
            }
            
            param += "&lang=" + aLang;
            param += "&filename=image.jpg";
		    
		    String localMessage = URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mMessage), aCharset);
				    
		    param += "&msg=" + localMessage;
            
            
		} 
		catch (Exception e) {}
		
		return param;
	}
	

	/**
	 * Sends the same query string as the plain post, with a multipart body that carries the stored
	 * full-size JPEG as the single part "uploadedfile". Success is judged by the response body,
	 * not by the HTTP status.
	 */
	private void postDataWithImage()
	{
		String exsistingFileName = mImageName+".jpg";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "---------------------------239413274531762";

		final String Tag = "3rd";
	  

		try
		{
			String param = buildEmailParam();
			
		  URL connectURL = new URL("https://feedback-service.example/provider.php?request_id=feedbackupload_get_param" + param);
		  Log.d("LIB", "call url: https://feedback-service.example/provider.php?request_id=feedbackupload_get_param" + param);
		  HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
		  conn.setDoInput(true);
		  conn.setDoOutput(true);
		  conn.setUseCaches(false);
		  conn.setRequestMethod("POST");

		  conn.setRequestProperty("Connection", "Keep-Alive");
		  conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		  
		  DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

		  // The part opens with "--" plus the boundary named in the Content-Type header, and the
		  // body ends with "--", the boundary and "--" again; the boundary text must not appear
		  // inside the file bytes.
		  dos.writeBytes(twoHyphens + boundary + lineEnd);
		  
		  dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + exsistingFileName + "\"" + lineEnd);
		  dos.writeBytes(lineEnd);
		  
		  FileInputStream fileInputStream = openFileInput(exsistingFileName);
		  int bytesAvailable = fileInputStream.available();
		  int bufferSize = 1024;
		  byte[] buffer = new byte[bufferSize];
		  int len = 0;

		 // Copies the file in 1 KB chunks until read returns -1 at the end of the file.
		 while ((len = fileInputStream.read(buffer)) != -1)
		  {
			  dos.write(buffer, 0, len);
		  }
		  dos.writeBytes(lineEnd);
		  dos.writeBytes(twoHyphens+boundary+twoHyphens+lineEnd);
		  Log.e(Tag,"File is written");
		  fileInputStream.close();
		  dos.flush();
		  // getInputStream completes the request and waits for the reply, so it has to come after
		  // the whole body has been written and flushed.
		  InputStream is = conn.getInputStream();

		  StringBuffer b = new StringBuffer();
		  // Each byte is cast straight to a char, which gives the exact text for ASCII replies
		  // such as status=200.
		  for (int ch = 0; (ch = is.read()) != -1; )
		  {
			  b.append((char) ch);
		  }
		  String s = b.toString();
		  Log.i("Response",s);
		  dos.close();
		  // Only the exact reply text status=200 counts as success; any other body clears
		  // sendingOK.
		  if (s != null && s.equals("status=200")) sendingOK = true;
		  else sendingOK = false;
		}
		catch (MalformedURLException ex)
		{
		  Log.e(Tag, "error: " + ex.getMessage(), ex);
		}
		catch (IOException ioe)
		{
		  Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		}
		catch(Exception e)
		{
			Log.e(Tag, "error: " + e.getMessage(), e);
		}
	}

	AlertDialog alert; 
	/**
	 * Runs on the UI thread after the sending thread dismisses the progress dialog, turning
	 * sendingOK into a success or an error message.
	 */
	@Override
	public void onDismiss(DialogInterface arg0)
	{
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  if (sendingOK) builder.setMessage(R.string.send_email_ok);
		  else builder.setMessage(R.string.error_occurred);
		  sendingOK = false;
		  builder.setCancelable(false);
		  builder.setPositiveButton("OK", this);
		  alert = builder.create();
		  alert.show();
	}
	
	/**
	 * OK on the result dialog needs no action, because the dialog closes itself.
	 */
	@Override
	public void onClick(DialogInterface arg0,
			int arg1)
	{
		
	}
	
	
	// - - - SELECT PIC
	String[] countries_codes;
    /**
     * With a camera, the user chooses between item 0, which takes a picture, and item 1, which
     * picks one from the device; without a camera the gallery picker opens directly.
     */
    private void show_choosePictureDialog()
    {
 	   final PackageManager pm = getPackageManager();
 	   if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
 	   {
 		   // device has camera
 		   	
 		   	String[] items = { getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture) };
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle(getResources().getString(R.string.select_picture));
 			
 			builder.setItems(items, new DialogInterface.OnClickListener()
 			{
 				@Override
 				public void onClick(DialogInterface dialog,
 						int which)
 				{
 					Log.d("onClickChoose", "item: " + which);
 					switch (which)
 					{
 						case 0:
     	 		            startCamera(); 		     
 							break;
 						case 1:
 							// Pick pic from device
 							 choosePictureFromDevice();
 							break;
 					}
 				}
 			});

 			@SuppressWarnings("unused")
 			AlertDialog alert = builder.create();
 			
         	builder.show();
 		   
 	   }
 	   else
 	   {
 		   choosePictureFromDevice();  
 	   }
    }

    /**
     * Uses an "image" folder on external storage if it exists, otherwise the public Pictures
     * directory, which is created if it is missing. createTempFile adds a unique part to the
     * guide_ prefix, and the path is stored in dirNewPicture before the camera starts, because
     * onActivityResult reads the photo from there.
     */
    private void startCamera(){
   	
	 	   File storageDir = new File(Environment.getExternalStorageDirectory() + "/image");
		 	if(!storageDir.exists()){		
		 		storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);	   	
		 	    if (!storageDir.exists()) {
		 	    	storageDir.mkdirs();
		 	    }
		 	}
		 	Log.d("mf_MyGuideNew", "URL storageDir: " + storageDir.getAbsolutePath() + "  #" + storageDir.exists());
		 	
		 	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			Log.d("mf_MyGuideNew", "URL timeStamp: " + timeStamp);
			
		    String imageFileName = "guide_" + timeStamp ;
		    Log.d("mf_MyGuideNew", "URL imageFileName: " + imageFileName);
			
			try {				
				File image = File.createTempFile( imageFileName, ".jpg", storageDir );
				Log.d("mf_MyGuideNew", "URL: " + image.getAbsolutePath()) ;
				
				dirNewPicture = image.getAbsolutePath();
				Log.d("mf_MyGuideNew", "URL dirNewPicture: " + dirNewPicture) ;
				
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

	            startActivityForResult( takePictureIntent, SHOOT_PICTURE );
			} catch (IOException e) {
				e.printStackTrace();
			}

            
    }
    
    
    
    /**
     * The picked image comes back as SELECT_IMAGE, with its content Uri in the result's getData.
     */
    private void  choosePictureFromDevice()
    {
	    // This picks from the external-storage image collection, where the user's photos are.
	    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(intent, SELECT_IMAGE);    	
    }

    
    private String dirNewPicture ="";
    /**
     * The camera path is saved here so that a recreated activity can still find the photo when the
     * SHOOT_PICTURE result arrives.
     */
    @Override
    protected void onSaveInstanceState(
    		Bundle outState)
    {
 	   if(dirNewPicture != null){
 		   outState.putString("dirNewPic", dirNewPicture);
 	   }
 	   super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(
    		Bundle savedInstanceState)
    {
 	   super.onRestoreInstanceState(savedInstanceState);

 	   // getString returns null when the key is absent, and onActivityResult then only logs that
 	   // no photo path is known.
 	   dirNewPicture = savedInstanceState.getString("dirNewPic");
    }

}

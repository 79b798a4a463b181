/*
 * Uploads guide images, each with its comment, rating and geotag, to a customer-media server,
 * sending one image per HTTP request. It sends only after the user ticks the terms checkbox.
 * Images come from the single travel item passed in the intent or, when an "ALLIMAGES" name list
 * is passed, from each stored user comment in turn. Each upload runs on a worker thread that posts
 * progress to a ProgressDialog through mHandler. Dismissing that dialog opens a result alert, and
 * its OK button moves publishCounter and publishCommentItemCounter on to the next upload. Sent
 * images are marked with a dated status and written back to their .tlc file, and login state kept
 * in TTG_App properties decides which buttons are visible.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.dialogs.WebActivityLightDialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class PublishCommentActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener, DialogInterface.OnClickListener {


	/**
	 * Request codes for the web forms opened with startActivityForResult; only WEB_FORM_LOGIN gets
	 * its own case in onActivityResult.
	 */
	private static final int WEB_FORM_LOGIN = 21;
	private static final int WEB_FORM_REGISTER = 22;
	private static final int WEB_FORM_PROFILE = 23;
	private static final int WEB_FORM_NUTZUNG = 24;

	final List<String> StringListe = new LinkedList<String>();
	AlertDialog alert;

	String mLang;

	// bilder, die gesendet werden
	private ArrayList<TravelItem> slideshowImages;
	/**
	 * Index into slideshowImages of the image being uploaded; the result dialog's OK handler
	 * advances it only after a successful upload.
	 */
	int publishCounter=0;
	/**
	 * Set by sendItemToServer for the worker thread; on success it gets the server code and the
	 * sent status, and it replaces its entry in the saved slideshow.
	 */
	TravelItem currentItemToPublish;

	// kommentar-items
	private List<TravelItem> mAllCommentItems;
	/**
	 * Index into mAllCommentItems of the comment whose images are being sent in bulk mode.
	 */
	int publishCommentItemCounter=0;

	ProgressDialog progressDialog;
	private Handler mHandler = new Handler();
	/**
	 * Progress is counted in steps of 100,000 bytes; mProgressStatusBevor holds the last step
	 * posted, so the UI is updated only when the step grows. mFullFileSize is the byte size of the
	 * file being sent.
	 */
	int mProgressStatusBevor = 0;
	int mProgressStatus = 0;
	int mFullFileSize = 0;

	String[] countries_codes;

	/**
	 * The comment being published; in bulk mode onClick and the dialog handler replace it with
	 * each comment in turn.
	 */
	protected TravelItem mTravelItem;
	TravelItem mImageItem;
	protected String mTitle;
	boolean mAGB = false;
	/**
	 * sendingOK and mResponseMessage are written by the worker thread and read by onDismiss and
	 * the dialog click handler after the progress dialog closes.
	 */
	boolean sendingOK = false;
	String mStatus;
	String mResponseMessage = null;
	String mImageCode = null;
	
	// liste der bilder die gesendet werden soll
	private ArrayList<String> mListItemsToPublish;
	
	/**
	 * Already carries a query string, so buildParam's output, whose parameters each start with
	 * "&", is appended directly.
	 */
	String mPublishUrl = "https://customermedia.guide-host.example/customer_content_v1.php?request_id=newcontent";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView, which runs later in init.
		if(this.getString(R.string.hide_title).equals("yes")){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}


		Bundle aBundle = getIntent().getExtras();
		// Either extra may be absent; init uses mImageItem first when it has an image.
		mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
		mImageItem  = (TravelItem) aBundle.get("tlc.travelimageitem");

		this.mTitle  = getString( R.string.myguide_publish );

		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle( this.mTitle );

		// The web forms are requested only in German or English; any other device language falls
		// back to "en".
		mLang = Locale.getDefault().getLanguage();
		if(mLang!=null && mLang.equals("de")){
			mLang = "de";
		}else{
			mLang = "en";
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

	void init() {
		
		setContentView(R.layout.main_publish_comment);

		// Shows the logged-in controls only when the logged-in flag is "true" and the user URL
		// parameter is not "0"; openLogout stores "0" in both, which selects the logged-out
		// layout.
		if(TTG_App.loadProp(this.getApplicationContext(), TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN).equals("true") && !TTG_App.loadProp(this.getApplicationContext(), TTG_App.PROP_COMMENTS_USER_URL_PARA).equals("0")){
			showLoggedInLayout();
		}else{
			showLoggedOutLayout();
		}


		Button chooseButton = (Button)findViewById(R.id.btn_publish_comment);
		chooseButton.setOnClickListener(this);

		setProgressBarIndeterminateVisibility( false );
		// wenn packet kommt von unserem eigenen activity
		if(getIntent().getExtras()!=null && getIntent().getExtras().getStringArrayList("ALLIMAGES")!=null){
			
			// Bulk mode: the passed image names limit which images getUserImages selects, while
			// the comments themselves come from stored user content.
			mListItemsToPublish = getIntent().getExtras().getStringArrayList("ALLIMAGES"); 
			getAllUserComments();

		}else{
			// Single mode takes its images in this order of preference: the explicit image item,
			// then the travel item's slideshow, then its single image.
			if(mImageItem!=null  && mImageItem.getImage()!=null){

				this.slideshowImages = new ArrayList<TravelItem>();
				this.slideshowImages.add(mImageItem);

			}else{
				// single images
				if (mTravelItem.getSlideshow() != null && mTravelItem.getSlideshow().length() > 0) {

					this.slideshowImages = ImpressionOverviewActivity.createImages( this, this.getResources(), mTravelItem.getSlideshow(), this.getPackageName() );

					// bereits gesendete bilder und bilder ohne geodaten raus filtern
					List<TravelItem> slideshowToPublish = new ArrayList<TravelItem>();
					// Keeps only images with no status in the vmarket link field (the dialog
					// handler sets it after a successful send) and with both coordinates. For
					// example, of three images where one was sent and one lacks a latitude, one
					// remains.
					for(TravelItem currentItem : slideshowImages){
						if(currentItem.getVmarketlink()==null && currentItem.getLatitude() != null && currentItem.getLongitude() != null){
							slideshowToPublish.add(currentItem);
						}
					}
					
					slideshowImages = (ArrayList<TravelItem>) slideshowToPublish;

				} else if (mTravelItem.getImage() != null) {
					// A bare item carries only the image name, so buildParam sends its coordinates
					// as the text "null" and no image_id.
					TravelItem newImageItem = new TravelItem();
					newImageItem.setImage( mTravelItem.getImage() );

					this.slideshowImages = new ArrayList<TravelItem>();
					this.slideshowImages.add(newImageItem);
				}

			}
		}
	}

	/**
	 * Shows the fixed header picture loaded by ResourceLoader.
	 */
	public void initHeader() {

		ImageView aImageView = (ImageView) findViewById( R.id.contentdetailimage );

		Bitmap bm = ResourceLoader.getBitmap( "img_screen_myguide.jpg", this );
		aImageView.setImageBitmap( bm );
		aImageView.setVisibility( View.VISIBLE );
	}

	void initFooter() {

		// Inflating replaces the stub in the view tree, so this can run only once per layout.
		ViewStub aViewStub = (ViewStub) findViewById( R.id.footer_stub );
		aViewStub.setLayoutResource( R.layout.footer_text );

		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById( R.id.footer_text );
		aTextView.setText( this.mTitle );

		FooterHelper.adaptHome( this, aView );
	}

	/**
	 * Opens the terms page for the current language and content code; tablets get
	 * WebActivityLightDialog. WEB_FORM_NUTZUNG has no own case in onActivityResult.
	 */
	public void showAGB(View pView){

		Intent intent = new Intent(this, WebActivityLight.class);
		if (TabletHelper.isTablet(this)) {
			intent.setClass(getApplicationContext(), WebActivityLightDialog.class);
		}
		intent.putExtra("web_url", "https://customermedia-webapp.guide-host.example/cm.php?p=lizenz&lang="+mLang+"&contentcode=" + TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) );
		this.startActivityForResult(intent, WEB_FORM_NUTZUNG);
	}

	@Override
	public void onClick( View pView ) {

		// Without bulk comments this sends slideshowImages at the current publishCounter, so
		// pressing again after a failure resends the same image.
		if (pView.getId() == R.id.btn_publish_comment) {

			// single item upload
			if(mAllCommentItems==null || mAllCommentItems.isEmpty()){

				startSendingEntry();

				// bulk upload...
			}else{
				// Bulk mode starts again at image 0 of the current comment's selected images.
				this.mTravelItem = mAllCommentItems.get(publishCommentItemCounter);
				getUserImages();
				publishCounter = 0;

				boolean send = false;
				// Walks forward through the comments until one has a selected image. For example,
				// if the current comment has none and the next has two, the counter moves by one
				// and the first of those two is sent. The walk stops without sending at the last
				// comment.
				while(!send){

					// mehrere fotos für einen Kommentar bearbeiten
					if(publishCounter < slideshowImages.size()){
						startSendingEntry();

						send = true;

						// prüfen, ob noch Kommentare oder Bilder hochzuladen sind
					}else if(mAllCommentItems!=null && !mAllCommentItems.isEmpty() && publishCommentItemCounter < mAllCommentItems.size()-1){

						publishCommentItemCounter++;
						this.mTravelItem = mAllCommentItems.get(publishCommentItemCounter);
						getUserImages();
						publishCounter=0;

						if(publishCounter < slideshowImages.size()){
							startSendingEntry();
							send = true;
						}

						// gibt keine Items mehr hochzuladen
					}else{
						send = true;
					}
				}
			}
		}
	}
	
	/**
	 * Also returns true while a network is still connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // test for connection
	    if (cm != null && cm.getActiveNetworkInfo() != null) {
	        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } else {
	        return false;
	    }
	}

	/**
	 * Runs on the UI thread: checks the terms checkbox, then connectivity, then sends the image at
	 * publishCounter; with no images it shows a generic error toast.
	 */
	private void startSendingEntry() {

		if (validateAndSaveAuthorInfo()){
			
			if(!isOnline()){
				Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
				
			}else if(mAllCommentItems!=null && !mAllCommentItems.isEmpty()){
				sendItemToServer( slideshowImages.get(publishCounter) );

			}else if(!slideshowImages.isEmpty()){
				sendItemToServer( slideshowImages.get(publishCounter) );

			}else{
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the checkbox on every call and keeps the state in mAGB; a toast explains a refusal.
	 */
	private boolean validateAndSaveAuthorInfo() {

		CheckBox myCheckBoxInner = (CheckBox) this.findViewById(R.id.agb_comment_accept);
		mAGB = myCheckBoxInner.isChecked();
		if ( ! mAGB) {
			Toast.makeText(this, R.string.agb_not_accepted, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Builds the upload query string from the image item and the current comment. Any exception
	 * stops the building, for example encoding a null text, and the parameters collected so far
	 * are returned.
	 */
	private String buildParam (TravelItem imageItem) {

		String currentDeviceCode = TTG_App.loadProp( this, TTG_App.PROP_DEVICE_CODE );

		String param = "";

		try {
			// Java accepts "Latin1" as an alias of ISO-8859-1, so the texts are percent-encoded in
			// that charset.
			String aCharset = "Latin1"; // "ISO-8859-1";


			param += "&geotag_latitude=" +imageItem.getLatitude(); param += "&geotag_longitude="+imageItem.getLongitude(); 
			// bild id bei update
			if(imageItem.getPhone()!=null){
				param += "&image_id="+ imageItem.getPhone(); 
			}

			// Missing captions and ratings are written into the items themselves as "-" and "0",
			// so these defaults persist on the objects.
			if(imageItem.getHeadline()==null){
				imageItem.setHeadline("-");
			}

			param = param + "&bild_kommentar="+URLEncoder.encode( imageItem.getHeadline(), aCharset );


			if(mTravelItem.getRate()==null){
				mTravelItem.setRate("0");
			}

			param += "&rating="+mTravelItem.getRate();
			param += "&maxrating=5";


			param = param + "&content_type="+this.mTravelItem.getRefFile();
			param = param + "&code="+this.mTravelItem.getRefId();

			// prop is a per-comment property key built from the content code, source file and item
			// code. The id stored under it is reused, so every image of one comment is sent with
			// the same id. The first time, an id of the form "<content code>_<device
			// code>_<current millis>" is created and saved.
			String prop = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) +"_"+ this.mTravelItem.getSourceFile() +"_"+ this.mTravelItem.getCode();
			String id = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) +"_"+ currentDeviceCode +"_"+ (new Date().getTime());


			// A stored "0" or empty value counts as no id yet.
			if(TTG_App.loadProp(this, prop)!=null && !TTG_App.loadProp(this, prop).equals("0") && TTG_App.loadProp(this, prop).length()>=1){
				id = TTG_App.loadProp(this, prop);
			}else{
				TTG_App.saveProp(this, prop, id);
			}

			param += "&id="+id;

			param = param + "&platform=android";
			param = param + "&device="+currentDeviceCode;

			param = param + "&headline="+URLEncoder.encode( this.mTravelItem.getHeadline(), aCharset );
			param = param + "&description="+URLEncoder.encode( this.mTravelItem.getDescription(), aCharset );

			// Sprache

			String aLang = Locale.getDefault().getLanguage();
			// Same de/en fallback as mLang, read again from the current locale.
			if(aLang!=null && aLang.equals("de")){
				aLang = "de";
			}else{
				aLang = "en";
			}
			param = param + "&lang="+aLang;
			
			// bild name
			param = param + "&filename="+URLEncoder.encode( imageItem.getImage(), aCharset );
			
			// eingelogten user mitsenden
			param += TTG_App.loadProp(this, TTG_App.PROP_COMMENTS_USER_URL_PARA);

		} catch (Exception ignore) {
		}

		return param;
	}

	/**
	 * Runs when the worker thread dismisses the progress dialog. It shows the success text, else
	 * the server's message, else a generic error. The alert cannot be cancelled, so it closes only
	 * through its OK button, whose handler continues the upload sequence.
	 */
	public void onDismiss(DialogInterface dialog) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if(this.sendingOK){
			builder.setMessage(R.string.send_myguide_ok);
		}else if(mResponseMessage!=null){
			builder.setMessage(mResponseMessage);
		}else{
			builder.setMessage(R.string.error_occurred);
		}

		builder.setCancelable(false);
		builder.setPositiveButton("OK", this);
		this.alert = builder.create();

		this.alert.show();
	}

	/**
	 * On success this marks the item as sent, rewrites the slideshow file and starts the next
	 * upload: first the next image of the current comment, then the first later comment with
	 * selected images. On failure no counter moves.
	 */
	public void onClick(DialogInterface dialog, int which) {

		// eigenen dialog ok / close
		if(this.sendingOK){
			
			// Status setzen
			SimpleDateFormat df1 = new SimpleDateFormat("dd.MM.yyyy");
			Calendar cArrival = Calendar.getInstance();
			// The status text goes into the vmarket link field, which both image filters test for
			// null to skip images already sent.
			mStatus = "Gesendet am: "+df1.format(cArrival.getTime());
			// status wird im vmarket link gespeichert
			currentItemToPublish.setVmarketlink(mStatus);
			
			//------------------------------------------------------
			// tlc speichern
			
			String fileName = currentItemToPublish.getSourceFile();
			// The slideshow is rebuilt from mTravelItem, and the entry whose image name matches
			// the sent item is replaced. For example, if the third image was sent, only index 2
			// changes before the whole list is written to "<source file>.tlc".
			fileName += ( ".tlc" );
			
			List<TravelItem> slideshowImagesNew = null;
			
			if (mTravelItem.getSlideshow() != null && mTravelItem.getSlideshow().length() > 0) {
				
				slideshowImagesNew = ImpressionOverviewActivity.createImages( this, this.getResources(), mTravelItem.getSlideshow(), this.getPackageName() );
				
				// gesendetes bild ersetzen
				for(int i=0; i<slideshowImagesNew.size(); i++){
					if(slideshowImagesNew.get(i).getImage().equals( this.currentItemToPublish.getImage() )){
						slideshowImagesNew.set(i, currentItemToPublish);
						break;
					}
				}
			}
			
			// tlc schreiben
			if( slideshowImagesNew != null && !slideshowImagesNew.isEmpty() ) {

				TravelContent newImageContent = new TravelContent();
				newImageContent.setTravelItems( slideshowImagesNew );
				
				try {
					// A write failure is only printed; the upload sequence continues.
					TravelContentRepository.writeContent( this, fileName, newImageContent );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			
			
			// weiteres senden prüfen
			publishCounter++;
						
						
			if(publishCounter < slideshowImages.size()){
				startSendingEntry();						
				
				
			}else if(mAllCommentItems!=null && !mAllCommentItems.isEmpty() && publishCommentItemCounter < mAllCommentItems.size()-1){
				
				boolean breaker = false;
				// Same forward walk as in onClick: comments without selected images are skipped,
				// and the walk stops at the last comment.
				while(!breaker){
					if(mAllCommentItems!=null && !mAllCommentItems.isEmpty() && publishCommentItemCounter < mAllCommentItems.size()-1){
						
						// nächster kommentar
						publishCommentItemCounter++;
						this.mTravelItem = mAllCommentItems.get(publishCommentItemCounter);
						// slideshow-items holen
						getUserImages();
						
						// bild counter reset
						publishCounter=0;
						// bild senden
						if(publishCounter < slideshowImages.size()){
							startSendingEntry();			
							breaker=true;
						}
						

					}else{
						breaker=true;
					}
				}
			}
						
			
			// repasse ergebniss an myguide weiter
			// prüfen ob noch weitere daten hochzuladen sind
			if((mAllCommentItems==null &&  publishCounter == slideshowImages.size()) || (mAllCommentItems!=null && 
					publishCommentItemCounter == mAllCommentItems.size()-1 && publishCounter == slideshowImages.size())){
			
				// Reached only when every image of the current list is done and, in bulk mode, the
				// current comment is the last one. The updated travel item goes back in the
				// launching intent with RESULT_OK.
				Intent intent = getIntent();
				intent.putExtra("tlc.travelitem", mTravelItem);
				setResult(RESULT_OK, intent);
				finish();
			}

		}else{
			// After a failed upload the counters stay as they are.
			sendingOK = false;	
		}
	}


	/**
	 * Shows a non-cancelable horizontal progress dialog, resets the shared result state, then
	 * uploads on a new thread. The thread dismisses the dialog at its end whether or not the
	 * upload worked, which triggers onDismiss.
	 */
	@SuppressWarnings("deprecation")
	private void sendItemToServer(final TravelItem imageItemToPublish) {

		this.progressDialog = new ProgressDialog(PublishCommentActivity.this);
		this.progressDialog.setMessage("Bitte warten ...");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setCancelable( false );
		this.progressDialog.setOnDismissListener(this);
		this.progressDialog.setProgress(0);
		this.progressDialog.show();

		mProgressStatus = 0;
		mProgressStatusBevor = 0;
		sendingOK = false;
		mResponseMessage = null;
		currentItemToPublish = imageItemToPublish;

		new Thread(new Runnable() {

			public void run() {

				try {

					String params = buildParam( PublishCommentActivity.this.currentItemToPublish );
					URL connectURL = new URL(mPublishUrl+params);


					String currentContentCode = TTG_App.loadProp( PublishCommentActivity.this, TTG_App.PROP_CONTENTCODE );
					// The uploaded file is the "_org.jpg" copy of the image in the content-code
					// folder of internal storage. A missing file has length 0 and makes
					// FileInputStream throw, which ends in the outer catch.
					String exsistingFileName = currentContentCode + "/"+imageItemToPublish.getImage()+"_org.jpg";


					mFullFileSize = (int) (new File(getFilesDir(), exsistingFileName)).length();

					mHandler.post(new Runnable() {

						public void run() {
							// The bar counts 100,000-byte steps: a 2,500,000-byte file gives a
							// maximum of 25 and the message "2.5 MB". UI changes are posted to
							// mHandler, which was created with the activity on the UI thread.
							PublishCommentActivity.this.progressDialog.setMax(mFullFileSize/100000);
							PublishCommentActivity.this.progressDialog.setMessage("Bitte warten: Upload "+  new DecimalFormat("#.##").format( mFullFileSize / 1000000D ) +" MB");
						}
					});

					FileInputStream fileInputStream = new FileInputStream(new File(getFilesDir(), exsistingFileName) );


					// The multipart body has one part named "uploadedfile", preceded by the
					// boundary line and followed by the closing boundary.
					String lineEnd = "\r\n";
					String twoHyphens = "--";
					String boundary = "*****";

					HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+ exsistingFileName +"\"" + lineEnd);
					dos.writeBytes(lineEnd);

					// available() sizes the first read; reading continues in chunks of at most
					// 1024 bytes until read returns zero or end of file.
					int bytesAvailable = fileInputStream.available();
					int maxBufferSize = 1024;

					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					int loaded = 0;
					while (bytesRead > 0) {
						dos.write(buffer, 0, bufferSize);
						loaded+=bufferSize;
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);

						// With 1024-byte chunks the step grows about every 98 chunks, so the UI
						// gets one post per step rather than one per chunk.
						mProgressStatus = loaded/100000;

						if(mProgressStatus>mProgressStatusBevor){
							mProgressStatusBevor = mProgressStatus;
							mHandler.post(new Runnable() {

								public void run() {
									PublishCommentActivity.this.progressDialog.setProgress(mProgressStatus);
								}
							});

						}


					}

					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

					// close streams
					fileInputStream.close();

					dos.flush();

					mHandler.post(new Runnable() {

						public void run() {
							// Resets the bar while the reply is awaited.
							PublishCommentActivity.this.progressDialog.setProgress(0);
							PublishCommentActivity.this.progressDialog.setMessage("Bitte warten: Daten werden empfangen...");
						}
					});


					// getInputStream completes the request and waits for the reply. Each byte
					// becomes one char, and loadXMLFromString turns the chars back into the same
					// bytes through Latin-1.
					InputStream is = conn.getInputStream();
					StringBuffer b = new StringBuffer();
					for (int ch = 0; (ch = is.read()) != -1;)
						b.append((char) ch);
					String s = b.toString();
					// Only a body containing a tm_response element is parsed; any other body
					// counts as failure with no server message.
					if(s!=null && s.indexOf("<tm_response>")!=-1){
						try {

							Document doc = loadXMLFromString(s);

							if(doc!=null){

								//-----------------------------------------------
								// antwort auswerten
								String currentStatus = doc.getElementsByTagName("status").item(0).getFirstChild().getNodeValue();

								// A status of "200" means success, and the returned customermedia
								// code is stored in the item's imgbeschreibung field. The message
								// element is read for both outcomes and shown in the result
								// dialog.
								if(currentStatus.equals("200")){

									sendingOK=true;

									// customer image code speichern
									mImageCode = doc.getElementsByTagName("customermedia_code").item(0).getFirstChild().getNodeValue();
									currentItemToPublish.setImgbeschreibung(mImageCode);

								}else{
									sendingOK = false;
								}


								// Hinweisbox-Inhalt
								mResponseMessage = doc.getElementsByTagName("message").item(0).getFirstChild().getNodeValue();
								//-----------------------------------------------

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						sendingOK=false;
						mResponseMessage = null;
					}



					dos.close();


				} catch (Exception ioe) {
					// A network or file error is only logged; sendingOK stays false, so the dialog
					// shows the generic error unless a server message was already read.
					Log.e("TOC", "error: " + ioe.getMessage(), ioe);
				}

				// Runs after every attempt, and the dismissal calls onDismiss.
				PublishCommentActivity.this.progressDialog.dismiss();
			}

		}).start();
	}

	/**
	 * Parses the server reply without expanding entity references, and disallows DOCTYPE
	 * declarations when the parser supports that feature.
	 */
	private static Document loadXMLFromString(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keine DTDs / externen Entitäten aus der Serverantwort auflösen
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignore) {
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		InputStream is = new ByteArrayInputStream(xml.getBytes("latin1"));

		return builder.parse(is);
	}


	// Ergebnis der Web-Formulare auswerten
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// A successful login form switches to the logged-in layout. The web pages can also return
		// logout or login codes, which clear the stored login or open the login form again.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case WEB_FORM_LOGIN:

				showLoggedInLayout();
				
				break;
			default:
				break;
			}
		}
		// logout
		else if(resultCode == WebActivityLight.RESULT_LOGOUT){
			openLogout(null);
		}
		// login
		else if(resultCode == WebActivityLight.RESULT_LOGIN){
			openLogin(null);
		}
	}
	
	/**
	 * Bulk mode source: reads the stored "user_images" content and uses all its items as comments.
	 * slideshowImages stays empty until onClick calls getUserImages.
	 */
	private void getAllUserComments() {
		TravelContent aTravelContent = null;
		try {
			aTravelContent = TravelContentRepository.readContent( this, ( "user_images" ) );						
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		slideshowImages = new ArrayList<TravelItem>();
		this.mAllCommentItems = aTravelContent.getTravelItems();
	}
	
	
	/**
	 * Rebuilds slideshowImages for the current mTravelItem from its slideshow or its single image.
	 * It keeps only unsent images with both coordinates whose names appear in mListItemsToPublish,
	 * which only the bulk branch of init sets.
	 */
	private void getUserImages() {
		slideshowImages = new ArrayList<TravelItem>();
		// holt die zu sendenden bilder des aktuellen kommentars
		List<TravelItem> images = null;
		// slideshow-image
		if (mTravelItem.getSlideshow() != null && mTravelItem.getSlideshow().length() > 0) {

			images = ImpressionOverviewActivity.createImages( this, this.getResources(), mTravelItem.getSlideshow(), this.getPackageName() );

			// single wischbild
		} else if (mTravelItem.getImage() != null) {
			TravelItem newImageItem = new TravelItem();
			newImageItem.setImage( mTravelItem.getImage() );

			images = new ArrayList<TravelItem>();
			images.add(newImageItem);
		}
		
		if(images!=null && !images.isEmpty()){
			for(TravelItem imageitem : images){
				if(imageitem.getVmarketlink()==null && imageitem.getLatitude() != null && imageitem.getLongitude() != null && mListItemsToPublish.contains(imageitem.getImage())){
					slideshowImages.add(imageitem);
				}
			}
		}
	}


	// login mask
	public void openLogin(View pView){
		// The login, register and profile forms get the language, the content code and the app id
		// string; tablets get the dialog-styled web activity.
		Intent intent = new Intent(this, WebActivityLight.class);
		if (TabletHelper.isTablet(this)) {
			intent.setClass(getApplicationContext(), WebActivityLightDialog.class);
		}
		intent.putExtra("web_url", "https://customermedia-webapp.guide-host.example/cm.php?p=login&lang="+mLang+"&contentcode=" + TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "&ai=" + getString(R.string.apple_app_id) );
		this.startActivityForResult(intent, WEB_FORM_LOGIN);
	}

	// register mask
	public void openRegister(View pView){
		Intent intent = new Intent(this, WebActivityLight.class);
		if (TabletHelper.isTablet(this)) {
			intent.setClass(getApplicationContext(), WebActivityLightDialog.class);
		}
		intent.putExtra("web_url", "https://customermedia-webapp.guide-host.example/cm.php?p=registration&lang="+mLang+"&contentcode=" + TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "&ai=" + getString(R.string.apple_app_id));
		this.startActivityForResult(intent, WEB_FORM_REGISTER);
	}

	// user logout
	public void openLogout(View pView){
		// Storing "0" in both properties makes init treat the user as logged out.
		TTG_App.saveProp(this.getApplicationContext(), TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN, "0");
		TTG_App.saveProp(this.getApplicationContext(), TTG_App.PROP_COMMENTS_USER_URL_PARA, "0");

		showLoggedOutLayout();
	}

	// profile mask
	public void openProfile(View pView){
		Intent intent = new Intent(this, WebActivityLight.class);
		if (TabletHelper.isTablet(this)) {
			intent.setClass(getApplicationContext(), WebActivityLightDialog.class);
		}
		// The profile URL also embeds the stored user parameter string.
		intent.putExtra("web_url", "https://customermedia-webapp.guide-host.example/cm.php?p=profile&lang="+mLang+"&"+ TTG_App.loadProp(this, TTG_App.PROP_COMMENTS_USER_URL_PARA) +"&contentcode=" + TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "&ai=" + getString(R.string.apple_app_id));
		this.startActivityForResult(intent, WEB_FORM_PROFILE);
	}


	// layouts ein - ausblenden
	private void showLoggedInLayout() {
		// Logged in: the publish button and terms area appear, and the login and register buttons
		// hide; showLoggedOutLayout does the reverse.
		findViewById(R.id.btn_login).setVisibility(View.GONE);
		findViewById(R.id.btn_register).setVisibility(View.GONE);

		findViewById(R.id.btn_publish_comment).setVisibility(View.VISIBLE);
		findViewById(R.id.agb_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_profile).setVisibility(View.VISIBLE);
	}

	private void showLoggedOutLayout() {
		findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_register).setVisibility(View.VISIBLE);

		findViewById(R.id.btn_publish_comment).setVisibility(View.GONE);
		findViewById(R.id.agb_layout).setVisibility(View.GONE);

		findViewById(R.id.btn_logout).setVisibility(View.GONE);
		findViewById(R.id.btn_profile).setVisibility(View.GONE);
	}
}

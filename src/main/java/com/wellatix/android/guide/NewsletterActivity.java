package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.IOException;
import java.net.URLEncoder;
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

/**
 * Newsletter sign-up screen: collects name and email, stores them in the activity's preferences
 * and posts them to the guide service on a worker thread; the outcome is shown in an alert once
 * the progress dialog is dismissed.
 */
public class NewsletterActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener, DialogInterface.OnClickListener {

	// UI-Komponente
	private ListView listView;

	// Model-Komponente
	private String textForDialog;
	private DisplayContext mDisplayContext;

	private MenuScreen2Adapter mListAdapter;

	private TravelItem mIntroItem;

	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	private boolean mFastScrollEnabled;

	private String mTitle;
	private String mCatName;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	final List<String> StringListe = new LinkedList<String>();

	private String session_id;

	String mMail;
	String mName;
	String[] countries_codes;

	private ProgressDialog dialog;

	ProgressDialog progressDialog;
	private String agbLink;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView, which init() calls later;
		// moving init() above these requests makes them throw.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Receive the information about the category which has to be visualized.
		final Intent startIntent = getIntent();
		// Requires the start intent to carry a "tlc.travelitem" extra; without extras or that key
		// this line throws and the activity does not start.
		final TravelItem catItem = (TravelItem) startIntent.getExtras().get("tlc.travelitem");

		mTitle = catItem.getHeadline();

		setTitle(mTitle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Null on first launch; init() then leaves the fields empty.
		mMail = getSavedMail();
		mName  = getSavedName();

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

		setContentView(R.layout.main_nl);

		// Find the EditText for entering the name.
		EditText name = (EditText) findViewById(R.id.nl_name_value);
		if (mName != null) {
			name.setText(mName);
		}

		// Find the EditText for entering the email.
		EditText email = (EditText) findViewById(R.id.nl_email_value);
		if (mMail != null) {
			email.setText(mMail);
		}


		// Find the Button for sending the email.
		Button sendButton = (Button) findViewById(R.id.nl_send);

		// Enable receiving clicks on the button for sending the newsletter.
		sendButton.setOnClickListener(this);

		// Show the progress indicator until the background thread has finished.
		setProgressBarIndeterminateVisibility(true);

		// This thread does no work of its own and only switches the progress indicator off again
		// on the UI thread.
		Thread basicThread = new Thread(new Runnable() {

			@Override
			public void run() {
				NewsletterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Indicate that the task has been completed now.
						setProgressBarIndeterminateVisibility(false);

					}
				});

			}
		}, "Loading and calculate");

		basicThread.start();

	}

	void initFooter() {
		// Find the ViewStub for the footer of this view and inflate it.
		ViewStub stub = (ViewStub) findViewById(R.id.footer_stub);
		// Decide about the layout for the footer
		stub.setLayoutResource(R.layout.footer_text);
		// Inflate it
		View inflated = stub.inflate();

		// Get the footer's content view. We have to provide the identifier R.id.footer_text anytime you inflate a special footer type.
		TextView footerContent = (TextView) inflated.findViewById(R.id.footer_text);

		// Set the text of the page into the footer.
		footerContent.setText(mTitle);

		FooterHelper.adaptHome(this, inflated);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nl_send:
			startSending();
			break;
		default:

		}

	}

	/**
	 * 
	 * @return whether there is an active network connection
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// False when no network is active; "connecting" already counts as online.
		return (cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false);
	}

	private void startSending() {
		// Find the EditText for entering the name.
		EditText name = (EditText) findViewById(R.id.nl_name_value);
		if(name.getText()!=null){
			mName = name.getText().toString();
		}
		// Find the EditText for entering the email.
		EditText email = (EditText) findViewById(R.id.nl_email_value);
		if(email.getText()!=null){
			mMail = email.getText().toString();
		}
		// Both fields are mandatory; an empty string is rejected the same as null.
		if(mMail ==null || mMail.length()==0 || mName ==null || mName.length()==0){
			Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
			return;
		}

		// check email
		if(!checkEmail(mMail)){
			Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
			return;
		}else{
			// Name and email are stored only after the address passed the pattern, so invalid
			// input is never persisted.
			saveMail();
			saveName();
		}

		// check Internet connection
		if (!isOnline()) {
			Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
		} else {

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Sending ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			progressDialog.show();

			// The request must stay off the UI thread. Dismissing the dialog from here triggers
			// onDismiss, which reads sendingOK, so postData has to finish setting it before
			// dismiss is called.
			new Thread(new Runnable() {

				public void run() {

					postData();
					progressDialog.dismiss();

				}
			}).start();
		}


	}
	
	/**
	 * Written by the worker thread in postData and read in onDismiss; reset there so a later send
	 * starts from false.
	 */
	boolean sendingOK = false;
	 AlertDialog alert;
	 
  
	


	boolean checkEmail(String email) {
		Pattern p = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		Matcher m = p.matcher(email);
		return m.matches();
	}


	/**
	 * getPreferences is private to this activity, so these values are not visible to other
	 * screens.
	 */
	private String getSavedMail() { return getPreferences(MODE_PRIVATE).getString("mail", null); }
	private String getSavedName() { return getPreferences(MODE_PRIVATE).getString("name", null); }
	private void saveName() { SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit(); e.putString("name", mName); e.commit(); }
	private void saveMail() { SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit(); e.putString("mail", mMail); e.commit(); };

	// Toasts must be shown on the UI thread; postData runs in a background thread.
	private void showToast(final String text, final int duration) {
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(NewsletterActivity.this, text, duration).show();
			}
		});
	}

	/* Send the newsletter registration to the server. */
	private void postData() {

		HttpClient httpclient = new DefaultHttpClient();
		

		String params_got = buildEmailParam();

		// All data travels in the query string; if buildEmailParam failed it returns null and
		// "null" is appended to the address.
		HttpPost httppost = new HttpPost("http://guide-service.example:8099/GuideService/service?request_id=newsletterupload_get_param" + params_got);

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The form entity is built from an empty list, so the body carries no fields.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			// request successful?
			StatusLine status = response.getStatusLine();

			

			// Any status other than 200 counts as failure; exceptions below also leave sendingOK
			// false and only show a toast.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				// other problem
				sendingOK = false;
				
			} else {
				// all right
				sendingOK = true;
				
			}

		} catch (ClientProtocolException e) {
			showToast("Internet Problem: ClientProtocolException", Toast.LENGTH_SHORT);
		} catch (IOException e) {
			showToast("Internet Problem: IOException", Toast.LENGTH_SHORT);
		} catch (Exception e) {
			showToast("Exception", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Builds the "&key=value" query string. Email, name and msg are URL-encoded as Latin-1; the
	 * other values are appended unencoded. Any exception returns whatever was built so far, or
	 * null if it failed on the first step.
	 */
	private String buildEmailParam() {

		String params = null;
		// jeder Parameter muss durch & getrennt sein
		String charset = "Latin1";

		try {

			params = "&absender=" + URLEncoder.encode(mMail, charset);
			params += "&empfaenger=" + URLEncoder.encode(mName, charset);
			// content code
			TravelItem main = TravelContentRepository.readContent(this.getResources(), R.raw.main, null).getTravelItems().get(0);
			// Assumes R.raw.main has at least one item with at least one content code; otherwise
			// the exception ends the string here.
			params += "&contentcode=" + main.getContentcodes()[0];
			// id: kind of timestamp
			params += "&id=" + new Date().getTime();
			// platform
			params += "&platform=" + "android";
			// lang (de or other)
			// get the current locale used by the application to format messages
			Locale currentLocale = Locale.getDefault();
			String language = currentLocale.getLanguage();
			Log.d("NewsletterSend", "NewsletterSend Locale: "+language);

			// Only German is passed through; every other locale is sent as "en".
			if (language == null || !language.equals("de")) {
				language = "en";
			}
			params += "&lang=" + language;

			params += "&filename=" + "image.jpg";

			// message
			params += "&msg=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mName), charset);

		} catch (Exception e) {

		}
		return params;

	}
	
	public void onDismiss(DialogInterface arg0) {
		// Now is the ProgressDialog dismissed - observe if the message was sent
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 if(sendingOK){
			 builder.setMessage(R.string.send_email_ok);
		 }else{
			 builder.setMessage(R.string.error_occurred);
		 }
		 // Cleared so the next send is not reported as successful by default.
		 sendingOK = false;
      builder.setCancelable(false);
      builder.setPositiveButton("OK", this);
      alert = builder.create();
      alert.show();
	}


	public void onClick(DialogInterface dialog, int which) {
	}


}

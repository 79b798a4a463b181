/*
 * Shows the web page of a TravelItem inside an embedded WebView, with back, stop/reload and
 * forward buttons and an option to open the page in an external browser. onCreate sets up the
 * header and reads the URL from the item, then init wires the buttons and loads the page.
 * MyWebClient keeps the shared stop flag and the button icon in step with page loading, and the
 * stop/reload listener reads that flag.
 */
package com.ixrezo.android.travelguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Web view to display content refering to webpages.
 * 
 */
public class WebActivity extends Activity {

	/**
	 * Set from the TravelItem content in onCreate. init loads it with an identifier appended but
	 * never stores the result, so the external-browser actions open it without that identifier.
	 */
	public String mUrl;
	private Intent mIntent;

	public void setURL(String url) {
		this.mUrl = url;
	}

	@Override
	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	private TravelItem mTravelItem;

	protected Animation mAnimation;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.web_view_dialog);

		// Above API level 11 the action bar replaces the layout's header, and its home button is
		// handled in onOptionsItemSelected. On older levels, tapping the layout title opens mUrl
		// in an external browser instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			findViewById(R.id.header).setVisibility(View.GONE);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(
							R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);

		} else {
			TextView textview = (TextView) findViewById(R.id.title);
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Call external web browser with the url
					Intent aIntent = new Intent(Intent.ACTION_VIEW);
					aIntent.setData(Uri.parse(mUrl));
					startActivity(aIntent);

				}
			});
		}

		// The launching intent must carry a TravelItem extra under "tlc.travelitem". Its content
		// becomes the address, and init must come after this because it loads mUrl.
		mTravelItem = (TravelItem) getIntent().getExtras().get(
				"tlc.travelitem");
		mUrl = mTravelItem.getContent();
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_web, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.openInBrowser) {
			Intent aIntent = new Intent(Intent.ACTION_VIEW);
			aIntent.setData(Uri.parse(mUrl));
			startActivity(aIntent);
		} else if (item.getItemId() == android.R.id.home) {
			// Home returns to the start activity with CLEAR_TOP, keeping only the simple class
			// name and rebinding it to this app's package. For a class a.b.StartActivityGrid,
			// lastIndexOf finds the last dot, giving ".StartActivityGrid", so the target becomes
			// getPackageName() + ".StartActivityGrid".
			Intent aIntent = new Intent(this,
					MenuHelper.getStartActivity(this));

			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName()
					+ classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);

			} catch (Exception e) {
				// If the rebound class cannot be started, the unchanged class from MenuHelper is
				// tried next. If that also fails, the rebinding is repeated and logged, and a
				// failure there is not caught.
				try {
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception f) {
					classNameforIntent = aIntent
							.getComponent()
							.getClassName()
							.substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: "
							+ classNameforIntent);
					aIntent.setClassName(getPackageName(), getPackageName()
							+ classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	boolean mReload = true;
	WebView mMyWebView;
	MyWebClient mMyWebClient;

	/**
	 * Init method
	 * 
	 * Loads the ViewButtons. Init the webview/browser to display the content.
	 */
	void init() {

		// The animation must exist before the listeners use it. The listeners read mMyWebView and
		// mMyWebClient, which are assigned further down, but they only run on taps after init has
		// finished.
		createAnimation();
		ImageButton back = (ImageButton) findViewById(R.id.back);
		final ImageButton reload = (ImageButton) findViewById(R.id.stop_reload);
		ImageButton forward = (ImageButton) findViewById(R.id.forward);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMyWebView.canGoBack()) {
					mAnimation.initialize(v.getWidth(), v.getHeight(),
							v.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goBack();
				}
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAnimation.initialize(v.getWidth(), v.getHeight(),
						v.getWidth(), v.getHeight());
				v.startAnimation(mAnimation);
				// stop is true while a page is loading, so the same button cancels the load. After
				// onPageFinished it is false, and the button reloads.
				if (mMyWebClient.stop) {
					mMyWebView.stopLoading();
				} else {
					mMyWebView.reload();
				}

			}
		});

		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMyWebView.canGoForward()) {
					mAnimation.initialize(v.getWidth(), v.getHeight(),
							v.getWidth(), v.getHeight());
					v.startAnimation(mAnimation);
					mMyWebView.goForward();
				}
			}
		});

		mMyWebView = (WebView) findViewById(R.id.webview);

		mMyWebClient = new MyWebClient();
		mMyWebView.setWebViewClient(mMyWebClient);

		// enable JavaScript (needed for most websites)
		final WebSettings webSettings = mMyWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		// The code of the first item in hotel.tlc is appended to the URL. If the file cannot be
		// read or has no items, the exception is caught and the URL loads with nothing appended.
		String aRTKId = "";
		TravelContent aTLC;
		try {
			aTLC = TravelContentRepository.readContent(this, "hotel.tlc");
			List<TravelItem> aTravelItems = aTLC.getTravelItems();
			aRTKId = aTravelItems.get(0).getCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("RTK", "RTK WebActivity RTK ID "+aRTKId);
		
		mMyWebView.loadUrl(mUrl+aRTKId);
	}

	protected void createAnimation() {
		// Scales from 110% to 100% on both axes, pivoting at the horizontal centre and bottom
		// edge, over 300 ms with a bounce.
		Animation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(300);
		mAnimation = anim;
	}

	public class MyWebClient extends WebViewClient {
		/**
		 * Starts true, so before the first page event the button cancels rather than reloads.
		 */
		boolean stop = true;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the cancel icon and the title-bar progress indicator. If the button lookup
			// throws NullPointerException, it is swallowed, and the flag and indicator keep their
			// previous state.
			try {
				((ImageButton) (WebActivity.this
						.findViewById(R.id.stop_reload)))
						.setImageResource(R.drawable.navigation_cancel);
				stop = true;
				WebActivity.this.setProgressBarIndeterminateVisibility(true);
				WebActivity.this.setProgressBarVisibility(true);
			} catch (NullPointerException aE) {
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true marks the navigation
			// as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Restores the refresh icon, clears stop so the button reloads, and hides the progress
			// indicator.
			try {
				((ImageButton) (WebActivity.this
						.findViewById(R.id.stop_reload)))
						.setImageResource(R.drawable.navigation_refresh);
				stop = false;
				WebActivity.this.setProgressBarIndeterminateVisibility(false);
				WebActivity.this.setProgressBarVisibility(false);
			} catch (NullPointerException aE) {
			}
		}
	}
}

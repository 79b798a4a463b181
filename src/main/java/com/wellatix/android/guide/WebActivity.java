/*
 * Shows the URL held in a passed TravelItem inside an embedded WebView, with back, stop/reload and
 * forward buttons. onCreate reads the item and picks a header style by API level, then init sets
 * up the buttons, the WebView settings and the first load. MyWebClient keeps links inside the
 * WebView and tracks whether a page is loading. The stop/reload button reads that shared flag to
 * choose its action. The options menu can open the page in an external browser or return to the
 * start activity.
 */
package com.wellatix.android.guide;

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
import android.view.MenuInflater;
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
import com.wellatix.android.guide.tlc.TravelItem;

public class WebActivity extends Activity {
    WebView mMyWebView;
    MyWebClient mMyWebClient;
    protected Animation mAnimation;

    public String mUrl;
    
    private Intent mIntent;

    private TravelItem mTravelItem;
    boolean mReload = true;

	public void setURL(String url){
		this.mUrl = url;
	}
	@Override
	public void setIntent(Intent intent) {
	    this.mIntent = intent;
	  }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.web_view_dialog);
        
        // Above API 11 the layout header is hidden and the platform action bar provides
        // navigation. Older versions keep the header, where tapping the title opens the current
        // URL in an external browser.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
        	findViewById(R.id.header).setVisibility(View.GONE);
        	getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);     	
        }else{
        TextView textview = (TextView)findViewById(R.id.title);
        textview.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
		        Intent aIntent = new Intent(Intent.ACTION_VIEW);
		        aIntent.setData(Uri.parse(mUrl));
		        startActivity(aIntent);
			}});
        }
        
        // The item passed under "tlc.travelitem" must be present, and its content string is used
        // as the URL.
        mTravelItem = (TravelItem)getIntent().getExtras().get("tlc.travelitem");
		mUrl = mTravelItem.getContent();
		init();
    }
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_web, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // "Open in browser" hands the current mUrl to any app that handles ACTION_VIEW. Both
	    // branches still return the superclass result.
	    if ( item.getItemId() == R.id.openInBrowser ) {
            Intent aIntent = new Intent(Intent.ACTION_VIEW);
            aIntent.setData(Uri.parse(mUrl));
            startActivity(aIntent);
	    }else if (item.getItemId() == android.R.id.home){			
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Re-targets the start activity's simple class name at this app's package. If that
			// start fails, the original class is tried, and then the rename is applied once more.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				try{
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);	
				}catch(Exception ex){		
				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				Log.e("Package","classNameFor Intent: "+ classNameforIntent);

				aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(aIntent);	
				}
			}
		}
	    return super.onOptionsItemSelected(item);
	}
    
	/**
	 * The animation must exist before any button is clicked, since all three listeners replay it.
	 * The listeners read mMyWebView only when clicked, which happens after it is assigned below.
	 */
	void init() {
        createAnimation();

        ImageButton back = (ImageButton) findViewById(R.id.back);

        final ImageButton reload = (ImageButton) findViewById(R.id.stop_reload);
        ImageButton forward = (ImageButton) findViewById(R.id.forward);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mMyWebView.canGoBack()) {
                    // Initialising with the button's own size before each start makes the relative
                    // pivot resolve against that button.
                    mAnimation.initialize(v.getWidth(), v.getHeight(),
                        v.getWidth(), v.getHeight());
                    v.startAnimation(mAnimation);
                    mMyWebView.goBack();
                }
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAnimation.initialize(v.getWidth(), v.getHeight(),
                    v.getWidth(), v.getHeight());
                v.startAnimation(mAnimation);
                // The stop flag follows the page state set by MyWebClient: while a page is loading
                // the button stops it, otherwise it reloads. The flag starts true, so a press
                // before the first page event calls stopLoading.
                if(mMyWebClient.stop){
                	mMyWebView.stopLoading();
                } else {
                    mMyWebView.reload();
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(mMyWebView.canGoForward()) {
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
        WebSettings webSettings = mMyWebView.getSettings();

        // JavaScript, app cache, built-in zoom and wide viewport with overview mode are all set
        // before the first loadUrl, so they apply to that load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        mMyWebView.loadUrl(mUrl);
	}
	
    protected void createAnimation() {
        // Each press scales the button from 110% down to 100% around its horizontal centre and
        // bottom edge, bouncing over 300 ms.
        Animation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(300);
        mAnimation = anim;
    }

    /**
     * An inner class, so its callbacks can find the stop/reload button and drive the activity's
     * progress indicators.
     */
    public class MyWebClient extends WebViewClient {
        boolean stop = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try{
            	// If the button is not found, the NullPointerException is swallowed before stop is
            	// set, so the flag keeps its previous value.
            	ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
            	stop_reaload.setImageResource(R.drawable.navigation_cancel);
            	stop = true;
            	setProgressBarIndeterminateVisibility(true);
            	setProgressBarVisibility(true);
            }catch(NullPointerException e){
            	
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link is loaded in this same WebView, and returning true tells WebView the
                // navigation has been handled here.
                view.loadUrl(url);
                return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
            try{
            	ImageButton stop_reaload = (ImageButton) findViewById(R.id.stop_reload);
            	// Switches the button back to a refresh icon and clears stop, so the next press
            	// reloads the page.
            	stop_reaload.setImageResource(R.drawable.navigation_refresh);
            	stop = false;
            	setProgressBarIndeterminateVisibility(false);
            	setProgressBarVisibility(false);
            }catch(NullPointerException e){
            	
            }
        }
    }
}

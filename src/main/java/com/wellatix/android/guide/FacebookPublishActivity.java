/*
 * Hosts the Facebook publishing screen. On creation it reads the TravelItem passed as the
 * "tlc.travelitem" extra, sets the title and attaches a FacebookFragment as the whole content
 * view. Window features are requested before any content is added. When the activity is recreated,
 * the fragment manager has already restored the fragment, so it is looked up instead of being
 * added a second time. initFooter fills a footer stub with the same title.
 */
package com.wellatix.android.guide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.fragments.FacebookFragment;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookPublishActivity extends FragmentActivity {
    public static final String APP_ID = "";
    private FacebookFragment facebookFragment;
    private String mTitle;
    protected TravelItem mTravelItem ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape before any window setup.
        if (TabletHelper.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if( this.getString(R.string.hide_title).equals("yes") ) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Bundle aExtraBundle = getIntent().getExtras();
        mTravelItem =  (TravelItem) aExtraBundle.get("tlc.travelitem");

        mTitle = getString(R.string.myguide_facebook);

        // requestWindowFeature only works before content is attached, so it comes before the
        // fragment transaction below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(mTitle);

        if (savedInstanceState == null) {
            facebookFragment = new FacebookFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment).commit();
        } else {
            facebookFragment = (FacebookFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public void initHeader(){
    }

    void initFooter() {
        // A ViewStub can inflate only once; the stub is then replaced in the hierarchy, so a
        // second call finds no stub.
        ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTitle);

        FooterHelper.adaptHome(this, aView);
    }

    /**
     * Computes a SHA digest over each signing certificate of this package; lookup failures are
     * ignored.
     */
    private void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }
    }
}

/*
 * Shows the launch screen, stores the ad and device settings, and after a two-second delay or a
 * tap decides which screen comes next. init runs from onCreate: it records in the application
 * object whether the guide's main.tlc can be read for the stored content code, sets the
 * German-only flag, and picks a splash image by tablet or phone screen shape. showStart then opens
 * the start activity when content exists. Otherwise it either unpacks a content zip bundled in
 * assets and relaunches this activity, or opens a destination picker. mStartDone is shared by the
 * delayed runnable, onClick, onStop and showStart, and keeps the timer and taps from both opening
 * the next screen.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.gttg.DestinationChangeActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * True once a delayed start has been queued for the current showing; onStop clears it only
     * when that start had not yet happened.
     */
    boolean mInitDone = false;
    /**
     * Set by showStart and by onStop, and checked before every call to showStart, so the next
     * screen is opened once.
     */
    public boolean mStartDone = false;
    boolean cleanImage = true;
    /**
     * Content code taken from custom_destination_code while unpacking; writeFile uses it as the
     * target directory under getFilesDir, so it must be set before writeFile is called.
     */
    private String mValidcontentCode;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The showAds resource is copied into the stored ad flag on every creation, so it
        // overrides any earlier stored value; any text other than exactly "true" stores "false".
        if (getResources().getString(R.string.showAds).equals("true")) {
            TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_USEADMOB, "true");
        } else {
            TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_USEADMOB, "false");
        }

        // init Main
        init();
    }

    /**
     * The delay is queued on the first focus change after creation, or after onStop has reset
     * mInitDone, whether focus was gained or lost.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!mInitDone) {
            // The Handler is bound to the main thread's looper here, so run() executes on the UI
            // thread, where showStart can start activities.
            Handler aHandler = new Handler();
            // The flag is set before the post because focus can change many times. This way only
            // one delayed start is queued each time the splash is shown.
            mInitDone = true;
            // A splash left before the delayed start ran (see onStop) moves on when it is back.
            mStartDone = false;
            aHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Start aktivieren
                    if (!mStartDone) {
                        // showStart sets mStartDone itself, so a later tap does nothing.
                        showStart();
                    }
                }
            }, 2000);

        }
    }

    /**
     * onStop also runs after showStart has opened the next screen; mStartDone is already true
     * then, so mInitDone stays true and returning to the splash queues no second start.
     */
    protected void onStop() {
        // Zwangsunterbrechung zum Start

        super.onStop();

        // Once the activity leaves the screen, the pending delayed start must not open the next
        // screen. If it had not run yet, a new one is queued when the splash gets the focus again.
        if (!mStartDone) {
            mInitDone = false;
        }
        mStartDone = true;

    }

    /**
     * Must run before any start is queued: setContentView here creates splash_main_image and
     * tabletLayout, and the content flag set here is what showStart reads.
     */
    public void init() {

        // Version feststellen
        String currentContentCode = TTG_App.loadProp(SplashActivity.this, TTG_App.PROP_CONTENTCODE);
        Log.d("HC", "HC current contentcode" + TTG_App.PROP_CONTENTCODE + " " + currentContentCode);

        // A missing or "0" device code is replaced by the current time in milliseconds since the
        // epoch, stored as text, so it is created on the first run and kept afterwards.
        String currentDeviceCode = TTG_App.loadProp(SplashActivity.this, TTG_App.PROP_DEVICE_CODE);
        if (currentDeviceCode == null || currentDeviceCode.equals("0")) {
            // create new device code
            currentDeviceCode = new Date().getTime() + "";
            TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_DEVICE_CODE, currentDeviceCode);
        }

        // Prüfen ob bereits Daten vorhanden sind
        try {
            // erste Datei check

            Log.d("ContentAvilable", "try to look for main.tlc");

            // Content counts as available only if main.tlc under the stored content code can be
            // opened and read; the bytes are not inspected. A null content code gives the path
            // "null/main.tlc", which normally does not exist and lands in the catch.
            FileInputStream fi = new FileInputStream(new File(getFilesDir(), currentContentCode + "/main.tlc"));
            byte[] buffer = new byte[256];
            fi.read(buffer);
            fi.close();
            TTG_App appState = ((TTG_App) getApplicationContext());
            appState.setContentAvilable(true);
            Log.d("ContentAvilable", "ContentAvilable:true");

            // Check for main_en.tlc
            if (new File(getFilesDir(), currentContentCode + "/main_en.tlc").exists()) {
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_DE_ONLY, "false");
            } else {
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_DE_ONLY, "true");
            }

        } catch (Exception e) {
            // Any failure, a missing file included, clears the flag, so showStart takes the
            // no-content path.
            TTG_App appState = ((TTG_App) getApplicationContext());
            appState.setContentAvilable(false);
            Log.d("ContentAvilable", "START ContentAvilable:false");
        }

        Bundle extras = getIntent().getExtras();
        // "Reload" carries the message that showStart puts on its relaunch intent after unpacking;
        // when both extras are present, "Internet" wins.
        if (extras != null) {
            if ((extras.getString("Internet") != null)) {
                Toast.makeText(this, "Es ist ein Fehler bei der Verbindung aufgetreten.", 3).show();
            } else if ((extras.getString("Reload") != null)) {
                Toast.makeText(this, extras.getString("Reload"), 3).show();
            }
        }

        // load the start screen depending on resolution

        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes are in pixels of the default display and are read before the layout is set.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.splash);

        // Has to follow setContentView, because it looks for tabletLayout in the inflated layout.
        isTabletDevice();

        if (TabletHelper.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Tablet
            ImageView splashImage = (ImageView) findViewById(R.id.splash_main_image);
            int resID = getResources().getIdentifier("tablet_splash2x", "drawable", getPackageName());
            // Screens up to 1024 pixels wide use tablet_splash, wider ones tablet_splash2x; a
            // 1280-pixel-wide tablet keeps the 2x image.
            if (metrics.widthPixels < 1025) {
                resID = getResources().getIdentifier("tablet_splash", "drawable", getPackageName());
            }
            splashImage.setImageResource(resID);

        } else {
            // phone

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // give parts of height to text row:  imge will be sized by the ratio which is the same
            int usedHeightForSplash = height / 3 * 2;
            float ratio = (float) width / usedHeightForSplash;
            Log.e("height", "height: " + height);
            Log.e("width", "width: " + width);
            Log.e("Metrics_Splash", "START ratio: " + ratio);

            String SPLASH_IMAGE_PREFIX = "img_splash";
            String SPLASH_IMAGE_SUFIX = "";

            // Change Sufix depending on screen resolution, ratio
            float pixelRatio = (float) height / (float) width;

            // Suffix by height/width: 800x480 gives 1.667 and "_480_550"; 854x480 gives 1.779 with
            // width under 720 and "_480_604"; 1920x1080 gives 1.778 and "_720_918". A ratio of
            // exactly 1.7, or of 1.5 or less such as 1024x768, keeps the empty suffix, giving
            // plain "img_splash".
            if (pixelRatio > 1.5 && pixelRatio < 1.7) {
                SPLASH_IMAGE_SUFIX = "_480_550";
            } else if (pixelRatio > 1.7 && width < 720) {
                SPLASH_IMAGE_SUFIX = "_480_604";
            } else if (pixelRatio > 1.7 && width >= 720) {
                SPLASH_IMAGE_SUFIX = "_720_918";
            }

            int id_splash_main = this.getResources().getIdentifier(SPLASH_IMAGE_PREFIX + SPLASH_IMAGE_SUFIX, "drawable",
                    getPackageName());

            // 2nd try
            int aIdentifier = this.getResources().getIdentifier(
                    SPLASH_IMAGE_PREFIX + "_" + metrics.widthPixels + "_" + metrics.heightPixels, "drawable", getPackageName());
            Log.e("lib", "splash " + SPLASH_IMAGE_PREFIX + "_" + metrics.widthPixels + "_" + metrics.heightPixels + " "
                    + aIdentifier);
            // A drawable named for the exact width and height, e.g. img_splash_1080_1920 for width
            // 1080 and height 1920, replaces the ratio choice when it exists; getIdentifier
            // returns 0 when no drawable has that name.
            if (aIdentifier != 0) {
                id_splash_main = aIdentifier;
            }

            ImageView img_splash_main = (ImageView) findViewById(R.id.splash_main_image);
            // When neither name resolves, the image set in the layout stays.
            if (id_splash_main != 0) {
                img_splash_main.setImageResource(id_splash_main);
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        // A tap opens the next screen at once, unless showStart or onStop has already set
        // mStartDone.
        if (!mStartDone) {
            showStart();
        }
    }

    public void showStart() {

        // Set first, so the pending runnable and any later tap do nothing.
        mStartDone = true;

        TTG_App appState = ((TTG_App) getApplicationContext());

        // check for new package
        if (isNewTTGPackageAvailabe()) {
            // After an app update that bundles its own package, the unpack path is taken even when
            // older content exists.
            appState.setContentAvilable(false);
        }

        if (appState.isContentAvilable()) {
            Intent aIntent = new Intent(SplashActivity.this, MenuHelper.getStartActivity(this));

            try {
                // The class is re-pointed to the same simple name inside this app's package: for
                // a.b.StartActivity, lastIndexOf keeps ".StartActivity", which is appended to the
                // package name. Any exception, including a failed start of that class, falls back
                // to the class from MenuHelper unchanged.
                String classNameforIntent = aIntent.getComponent().getClassName();
                classNameforIntent = aIntent.getComponent().getClassName()
                        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                // Request code 0 lets onActivityResult finish the splash when the result is
                // RESULT_OK.
                startActivityForResult(aIntent, 0);
            } catch (Exception e) {
                aIntent = new Intent(SplashActivity.this, MenuHelper.getStartActivity(this));
                startActivityForResult(aIntent, 0);
            }

        } else {
            // kein Content vorhanden > DestinationChange öffnen

            // check if a travel package in assets available (no saved in
            // shared preferences yet)
            cleanImage = false;
            // A non-empty custom_destination_code means the build bundles its package in assets as
            // "<code>_content.zip".
            if (getString(R.string.custom_destination_code) != null
                    && getString(R.string.custom_destination_code).length() != 0) {
                Log.d("TOC", "START unzip new TTG-pakcage " + getString(R.string.custom_destination_code));
                boolean noValidZip = false;
                try {
                    AssetManager assetmng = getAssets();

                    mValidcontentCode = getString(R.string.custom_destination_code);
                    ZipInputStream in = new ZipInputStream(assetmng.open(mValidcontentCode + "_content.zip"));

                    int lines = 0;

                    // create a directory to store unzip data
                    new File(getFilesDir(), mValidcontentCode).mkdirs();
                    // mkdirs also returns false when the directory already exists, so existence is
                    // checked instead of its result.
                    if (new File(getFilesDir(), mValidcontentCode).exists()) {
                        // ok

                    } else {
                        throw new Exception("can't rename tmp_zip_dir");
                    }

                    // writeFile reads the stream up to the end of the current entry, and
                    // getNextEntry then moves on, with null marking the end. writeFile creates no
                    // subdirectories, so entries are expected at the top level of the zip.
                    while (true) {
                        ZipEntry entry = in.getNextEntry();
                        if (entry == null) {
                            break;
                        }

                        lines += writeFile(entry, in);

                    }

                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    noValidZip = true;
                }
                // Only a complete unpack stores the new content code; after any exception the
                // previous code stays.
                if (!noValidZip) {
                    // valid new travel package found
                    TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_CONTENTCODE, mValidcontentCode);
                    // the start screen shows the destination's name, the cat of the guide's main.tlc
                    try {
                        // A failure here leaves the destination name unchanged but keeps the new
                        // content code.
                        TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_DEST_NAME, TravelContentRepository.readContent(this, "main.tlc").getTravelItems().get(0).getCat());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The splash is relaunched in either case with FLAG_ACTIVITY_CLEAR_TOP and the
                // "Reload" message, so that the main.tlc check in init can run against the stored
                // content code.
                Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
                aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aIntent.putExtra("Reload", getString(R.string.reload_app));
                startActivity(aIntent);

            } else {

                // A menu item built in code describes the destination-change screen; load failures
                // of its DisplayContext are ignored, so the picker still opens.
                TravelItem ti = new TravelItem();
                ti.setContent("destination_change");
                ti.setHeadline(getString(R.string.load_travel_content));
                ti.setScreentype("menu_screen_destination_change");

                DisplayContext aDisplayContext = new DisplayContext(ti);
                try {
                    aDisplayContext.loadContent(getApplicationContext());
                } catch (Exception e) {
                }

                Intent aIntent;
                // show_othertravelguides_on_first_start chooses the guide list or the destination
                // change, and tablets get the dialog variant of either one.
                if (getResources().getString(R.string.show_othertravelguides_on_first_start).equals("true")) {
                    aIntent = new Intent(this, OtherTravelGuidesActivity.class);

                    if (TabletHelper.isTablet(getApplicationContext())) {
                        aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
                    }
                } else {
                    aIntent = new Intent(SplashActivity.this, DestinationChangeActivity.class);
                    if (TabletHelper.isTablet(getApplicationContext())) {
                        aIntent = new Intent(this, DestinationChangeActivity_Dialog.class);
                    }
                }
                aIntent.putExtra("tlc.title", ti.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                aIntent.putExtra("DISABLE_HOME", true);
                // Request code 1 lets onActivityResult finish the splash when the result is
                // RESULT_OK.
                startActivityForResult(aIntent, 1);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TOC", "START Splash force finish ? " + requestCode);

        // finish splash if main start activity was started
        if (resultCode == RESULT_OK) {
            // Any other result, such as RESULT_CANCELED from the back key, keeps the splash open;
            // since mStartDone stays true, neither the timer nor a tap opens the next screen
            // again.
            if (requestCode == 0 || requestCode == 1) {
                finish();
            }
        }

    }

    // herauslesen ob das Gerät ein Tablet ist
    protected void isTabletDevice() {

        // check if tablet or phone is used
        if (TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet) == null
                || TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet).equals("0")) {
            // Decided once: a stored "true" or "false" is kept, and only a missing or "0" value is
            // replaced by whether the inflated layout contains tabletLayout. A NoSuchFieldError
            // while resolving that id is stored as a phone.
            try {
                if (findViewById(R.id.tabletLayout) != null) {
                    TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "true");
                } else {
                    TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "false");
                }
            } catch (NoSuchFieldError nsfe)
            {
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "false");
            }
        }
        Log.d("LIB", "START isTablet " + TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void cleanImage(ImageView pImageView) {

        if (pImageView != null) {

            Drawable drawable = pImageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    Log.d("TOC", "SART Splash Recycle image");
                    bitmap.recycle();
                }
            }

            pImageView.setImageDrawable(null);
        }

    }

    /**
     * Writes the current entry to <filesDir>/<mValidcontentCode>/<entry name>, overwriting any old
     * file, and returns the bytes written; a 5000-byte entry is read as 2048 + 2048 + 904. On an
     * error it logs and returns the count reached so far.
     */
    public int writeFile(ZipEntry entry, ZipInputStream zis) {
        int size = 0;
        int sizetotal = 0;
        byte[] buffer = new byte[2048];
        try {
            String path = getApplicationContext().getFilesDir() + "/" + mValidcontentCode + "/";
            path += entry.getName();
            FileOutputStream fos = new FileOutputStream(new File(path), false);

            while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                sizetotal = sizetotal + size;
                fos.write(buffer, 0, size);
            }

            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("TOC", "START Error unzip ");
            e.printStackTrace();

        }
        return sizetotal;
    }

    /**
     * Returns this package's versionCode; a missing package becomes a RuntimeException.
     */
    private static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private boolean isNewTTGPackageAvailabe() {
        boolean newTTGPackageAvailabe = false;
        if (getString(R.string.custom_destination_code) != null && getString(R.string.custom_destination_code).length() != 0) {
            try {
                // With 12 stored and 13 installed, content is marked unavailable, 13 is stored and
                // true is returned, so the next start compares 13 < 13 and returns false. A
                // missing stored value makes parseInt throw; the catch then returns false and
                // stores nothing.
                if (Integer.parseInt(TTG_App.loadProp(SplashActivity.this, TTG_App.PROP_LATEST_APP_VERSION)) < getAppVersion(this)) {
                    // check if a new package is available if yes set
                    // content.available to false
                    TTG_App appState = ((TTG_App) getApplicationContext());
                    appState.setContentAvilable(false);
                    newTTGPackageAvailabe = true;
                    Log.d("ContentAvilable",
                            "START TTG new package available "
                                    + TTG_App.loadProp(SplashActivity.this, TTG_App.PROP_LATEST_APP_VERSION) + "<"
                                    + getAppVersion(SplashActivity.this));
                    TTG_App.saveProp(SplashActivity.this, TTG_App.PROP_LATEST_APP_VERSION, "" + getAppVersion(SplashActivity.this));
                } else {
                    Log.d("ContentAvilable",
                            "START TTG package is valid " + TTG_App.loadProp(SplashActivity.this, TTG_App.PROP_LATEST_APP_VERSION));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newTTGPackageAvailabe;
    }

}

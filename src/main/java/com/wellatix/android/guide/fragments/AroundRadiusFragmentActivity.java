/*
 * Hosts one list fragment in the split layout, under an action bar whose home button leads back to
 * the start screen. onCreate requests the progress window feature before any content is set, then
 * styles the action bar and calls init to place the fragment. Results carrying request code 10001
 * are passed to AdHelper.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.MenuHelper;

public class AroundRadiusFragmentActivity extends FragmentActivity {
    final int RC_REQUEST = 10001;

    /**
     * NewApi lint is suppressed for the getActionBar calls below.
     */
    @SuppressLint("NewApi") 
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView in init, or the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getActionBar().setHomeButtonEnabled(true); 
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
        init();
    }
    
    /**
     * Puts a new AroundRadiusList_Fragment into R.id.listview on every onCreate, including after
     * recreation.
     */
    private void init() {
        // tabletsplitview with list fragments
        setContentView(R.layout.tabletsplitview);

        // initialize fragments
        final Fragment listFrag = AroundRadiusList_Fragment.newInstance();

        // fill view layout
        getSupportFragmentManager().beginTransaction().replace(R.id.listview, listFrag).commit();
    }
    
    /**
     * Called when a menu item is selected.
     *  @param item The menu item that was selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
        	// create intent to start StartActivity without any parameters
        	Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
        	// Takes the simple class name with its leading dot, for example ".StartActivity" from
        	// "a.b.StartActivity", and rebinds it under this app's package name.
        	String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        	aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
        	// Clears activities above an existing start activity instead of stacking a new one.
        	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	try {
				startActivity(aIntent);
			} catch (Exception ex) {
				// First fallback uses the plain class intent, without flags.
				try {
					// fall back to a simple intent
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					startActivity(aIntent);
				}
				catch (Exception ex1) {
					// if that fails too, resolve the class within this package
					String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent1);

	            	// Second fallback repeats the package rewrite on the unflagged intent; an
	            	// exception here is not caught.
	            	aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent1);
	            	startActivity(aIntent);
				}
            	
            }
        	
        }

        // The home item is still passed to the superclass after navigation starts.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);

	    // Only request code 10001 reaches AdHelper; other results stop at the superclass.
	    if (requestCode == RC_REQUEST) 
	    {
	    	AdHelper.onResult(requestCode, responseCode, intent);
	    }
    }
}

/*
 * Chooses the activity class used as the app's main menu, based on the main_menu_list_type string
 * resource and the screen size. The choice is kept in a static field that starts as the list menu.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.StartActivityGrid;

public class MenuHelper
    {
    /**
     * Static, so a grid choice made once stays for every later call. Menu types other than
     * "buttons" and "buttons_only" keep the current value.
     */
    public static Class MainMenu = StartActivity.class;
    public static Class getStartActivity(Activity context)
    {
    	String aMenuType = context.getString(R.string.main_menu_list_type);
    	if (aMenuType.equals("buttons")) {   		
	    	int aIdentifier;
	        DisplayMetrics aDisplayMetrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
			// The drawable name is built from the exact screen size, so a 480×800 display looks
			// for "menu_background_480_800". The grid is used only when such a background exists.
			aIdentifier = context.getResources().getIdentifier("menu_background" + "_" + aDisplayMetrics.widthPixels  + "_" + aDisplayMetrics.heightPixels ,
		       		   "drawable", context.getPackageName());
			if(aIdentifier!=0) {
				Log.d("SplashActivity","buttons main menu, OK with special background");
				MainMenu = StartActivityGrid.class;
			}
			else 
				Log.d("SplashActivity","buttons main menu , but NO special background. use default list menu!");
    	}
    	else if (aMenuType.equals("buttons_only"))
    		MainMenu = StartActivityGrid.class;
    		
    	return MainMenu;
    }

}

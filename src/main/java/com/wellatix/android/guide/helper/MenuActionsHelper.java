/*
 * Shared options-menu handling for the app's activities. It inflates menus for platform and
 * ActionBarSherlock activities and maps selected item ids to screens, system settings or a detail
 * dialog. The "around" screen gets its TravelItem from a footer-menu content file. That file is
 * read once and kept in a static list.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivityGrid;
import com.wellatix.android.guide.TravelDetailDialog;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuActionsHelper {
	/**
	 * Cached from the tabbar_menu raw resource. It stays null after a failed or empty read, so the
	 * next call tries again.
	 */
	static List<TravelItem> mFooterItems;

	public static void createMenu(final Activity pActivity, final Menu pMenu, final int pMenuId) {
        MenuInflater inflater = pActivity.getMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }
	
	/**
	 * The ActionBarSherlock overloads must use the support menu inflater, because that Menu type
	 * is not the platform one.
	 */
	public static void createMenu(final SherlockActivity pActivity, final com.actionbarsherlock.view.Menu pMenu, final int pMenuId) {
        com.actionbarsherlock.view.MenuInflater inflater = pActivity.getSupportMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }
	
	public static void createMenu(final ImageActivity pActivity, final com.actionbarsherlock.view.Menu pMenu, final int pMenuId) {
        com.actionbarsherlock.view.MenuInflater inflater = pActivity.getSupportMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }
	
	public static void createMenu(final SherlockMapActivity pActivity, final com.actionbarsherlock.view.Menu pMenu, final int pMenuId) {
        com.actionbarsherlock.view.MenuInflater inflater = pActivity.getSupportMenuInflater();
        inflater.inflate(pMenuId, pMenu);
    }

    /**
     * Returns false for ids it does not know, so the calling activity can fall back to its default
     * handling.
     */
    public static boolean onSelect(Activity pActivity, MenuItem pItem) {
    	boolean aHandled = true;
    	
        if (pItem.getItemId() == R.id.menu_around) {
            showAround(pActivity);
        } else if (pItem.getItemId() == R.id.menu_impressions) {
            showImpressions(pActivity);
        } else if (pItem.getItemId() == R.id.menu_watchlist) {
            showWatchlist(pActivity);
        } else if (pItem.getItemId() == R.id.menu_search) {
            pActivity.onSearchRequested();
        } else if (pItem.getItemId() == R.id.menu_language) {
            showLocaleSettings(pActivity);
        } else if (pItem.getItemId() == R.id.menu_legal) {
            showTravelDialog(pActivity, "impressum.tlc", "m_desc_legal");
        } else if (pItem.getItemId() == R.id.menu_location_config) {
            showLocationConfig(pActivity);
        } else {
        	aHandled = false;
        }

        return aHandled;
    }

    /**
     * Same dispatch as the platform overload, for ActionBarSherlock menu items.
     */
    public static boolean onSelect(Activity pActivity, com.actionbarsherlock.view.MenuItem pItem) {
    	boolean aHandled = true;
    	
        if (pItem.getItemId() == R.id.menu_around) {
            showAround(pActivity);
        } else if (pItem.getItemId() == R.id.menu_impressions) {
            showImpressions(pActivity);
        } else if (pItem.getItemId() == R.id.menu_watchlist) {
            showWatchlist(pActivity);
        } else if (pItem.getItemId() == R.id.menu_search) {
            pActivity.onSearchRequested();
        } else if (pItem.getItemId() == R.id.menu_language) {
            showLocaleSettings(pActivity);
        } else if (pItem.getItemId() == R.id.menu_legal) {
            showTravelDialog(pActivity, "impressum.tlc", "m_desc_legal");
        } else if (pItem.getItemId() == R.id.menu_location_config) {
            showLocationConfig(pActivity);
        } else {
        	aHandled = false;
        }

        return aHandled;
    }

    static void showLocationConfig(Activity pActivity) {
        // Opens the system location-source settings through the platform's action string.
        Intent aIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        pActivity.startActivity(aIntent);
    }

    static void showLocaleSettings(Activity pActivity) {
        Intent aIntent = new Intent("android.settings.LOCALE_SETTINGS");
        pActivity.startActivity(aIntent);
    }

    static void showAround(Activity pActivity) {
        // The item may be null if the footer file cannot be read or has no nearme entry. It is
        // sent as is.
        TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
        Intent aIntent = new Intent(pActivity, AroundRadiusActivity.class);
        aIntent.putExtra("tlc.travelitem", aTravelItem);
        
        try {
        pActivity.startActivity(aIntent);
        }catch (Exception e) {
        	
        	// If the explicit start fails, the class is retried under this app's package. The
        	// substring keeps the leading dot, so "a.b.AroundRadiusActivity" in package "x.y"
        	// becomes "x.y.AroundRadiusActivity".
        	String classNameforIntent =aIntent.getComponent().getClassName().
        			substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        	
            aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() +classNameforIntent);
            pActivity.startActivity(aIntent);
		}
        
    }

    private static void showImpressions(Activity pActivity) {
        Intent aIntent = new Intent(pActivity, ImpressionOverviewActivity.class);
        pActivity.startActivity(aIntent);
    }

    private static void showWatchlist(Activity pActivity) {
        Intent aIntent = new Intent(pActivity, WatchlistActivity.class);
        pActivity.startActivity(aIntent);
    }

    /**
     * Returns the first footer item whose screentype names pScreenType, or null if there is none.
     */
    static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }

        // If the footer file could not be read, there is no footer item to give.
        if (mFooterItems == null) {
            return null;
        }
        // Every entry's screentype must be a ScreenType name or valueOf throws.
        for (TravelItem aTravelItem : mFooterItems) {
            ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
            if (pScreenType == aScreenType) return aTravelItem;
        }

        return null;
    }

    /**
     * Loads content from a raw resource and shows its first item. Any failure, including empty
     * content, is only logged.
     */
    static void showTravelDialog(Activity pActivity, int pContentResource, String pDescription) {
        try {
            TravelContent aContent = TravelContentRepository.readContent(pActivity.getResources(), pContentResource, null);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            showTravelDialog(pActivity, aTravelItem, pDescription);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

    /**
     * Same as the resource overload, but reads the content by file name.
     */
    static void showTravelDialog(Activity pActivity, String pFilename, String pDescription) {
        try {
            TravelContent aContent = TravelContentRepository.readContent(pActivity, pFilename);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            showTravelDialog(pActivity, aTravelItem, pDescription);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

    /**
     * pDescription is passed as the dialog title extra, next to the item itself.
     */
    static void showTravelDialog(Activity pActivity, TravelItem pTravelItem, String pDescription) {
        try {
            Intent aIntent = new Intent(pActivity, TravelDetailDialog.class);
            aIntent.putExtra("tlc.title", pDescription);
            aIntent.putExtra("tlc.travelitem", pTravelItem);
            pActivity.startActivity(aIntent);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }
}

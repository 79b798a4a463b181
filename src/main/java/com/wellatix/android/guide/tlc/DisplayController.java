/*
 * Turns a TravelItem, one entry of the app's menu content, into the Intent that opens its screen,
 * choosing between phone activities, tablet fragment activities and tablet dialogs. handle first
 * offers the item to an optional ProjectDisplayController. Otherwise it matches the item's screen
 * type name against ScreenType constants in a fixed order. Types with no direct route load the
 * item's DisplayContext and let analyze pick a Rule from how many child and intro items that
 * context reports. getFooterItem keeps the tab bar menu in the static mFooterItems list, and
 * isOffmap decides whether map and tour screens switch to their offline activities. All members
 * are static, so no instance is ever needed.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.wellatix.android.guide.ArTmActivity;
import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.FeedbackActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.MessungActivityOffline;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.NewsletterActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.PlanActivity;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.RateThisApp;
import com.wellatix.android.guide.RecommendActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchFormularActivity;
import com.wellatix.android.guide.TourActivity;
import com.wellatix.android.guide.TourActivityOffline;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.UserImageActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.WebActivity;
import com.wellatix.android.guide.WetterActivity;
import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.dialogs.Feedback_Dialog;
import com.wellatix.android.guide.dialogs.InternalUpdateDialogActivity;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.dialogs.Recommend_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.fragments.AroundRadiusFragmentActivity;
import com.wellatix.android.guide.fragments.MyGuideListFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentActivity;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
import com.wellatix.android.guide.fragments.UserImageFragmentActivity;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.gttg.DestinationChangeActivity;
import com.wellatix.android.guide.gttg.DestinationChangeInputActivity;
import com.wellatix.android.guide.gttg.DestinationDetailActivity;
import com.wellatix.android.guide.gttg.InternalUpdateActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.TabletHelper;

import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class DisplayController
{
    /**
     * Present-action value that, on tablets only, selects the dialog form of the weather,
     * destination change, hotel detail, fallback detail and menu list screens instead of the full
     * activity; phones ignore it.
     */
    public static final String PRESENT_IN_MODAL = "present_in_modal";

    /**
     * Optional - used to handle project specific change in app
     */
    public static ProjectDisplayController subController;

    /**
     * Shared cache of the tab bar menu items, filled lazily by getFooterItem on its first
     * successful read and reused by every later call. It stays null while reading fails or yields
     * no items, so each call retries the read until one succeeds.
     */
    public static List<TravelItem> mFooterItems;

    /**
     * Shortcut for callers without an Activity: it passes null as the Activity, and handle uses
     * the Activity only on the premium popup route.
     */
    public static Intent handle(final Context pContext, final TravelItem pTravelItem) throws Exception {
        Log.e("xxxxx", "DisplayController handle lib");
        return handle(null, pContext, pTravelItem);
    }

    /**
     * Returns the Intent for the item, or null on the premium popup route, which shows a dialog
     * itself, so callers must check the result before starting it. An unknown screen type name
     * makes ScreenType.valueOf throw IllegalArgumentException at the first check, and that
     * exception leaves this method.
     */
    public static Intent handle(final Activity pActivity, final Context pContext, final TravelItem pTravelItem) throws Exception
    {
        Intent aIntent = null;
        Log.e("xxxxx", "SubController == null  " + (subController == null));
        // The project controller gets first say: if it returns an Intent, that Intent is used as
        // is and none of the routes below run, not even the null check on the item, so the
        // controller can also receive a null item.
        if (subController != null) {
            final Intent subIntent = subController.handle(pContext, pTravelItem);
            if (subIntent != null) {
                Log.d("subIntent", "found valid intend from subController "
                        + subController.getClass().getPackage());

                return subIntent;
            }
        }
        // junit's assertNotNull throws AssertionFailedError, an Error rather than an Exception, so
        // a catch of Exception around handle does not stop it.
        Assert.assertNotNull("traveitem must not be null", pTravelItem);
        // The DisplayContext is built for every route, but its content is loaded only where
        // needed: the search form and the fallback block below, whose user image route loads it a
        // second time.
        final DisplayContext aDisplayContext = new DisplayContext(pTravelItem);

        // Bewerten
        if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_rate) {
            // Every check tests the screen type name for null first because Enum.valueOf throws on
            // null; an item with no screen type fails every check here and in the fallback block
            // and ends in the rule-based detail route.
            aIntent = new Intent(pContext, RateThisApp.class);
        }
        // Watchlist
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorit) {
            // The phone activity is created first and replaced on tablets; the extra is put only
            // after that choice so it lands on the Intent actually returned.
            aIntent = new Intent(pContext, WatchlistActivity.class);
            if (TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, WatchlistFragmentActivity.class);
            }
            aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        }
        // popup premium_popup menue eintrag fuer premium version
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.premium_popup) {
            // Opens the premium dialog directly and leaves aIntent null, so this route returns
            // null.
            AdHelper.showPremiumDialog(pActivity);
        }
        // Sprache
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_language) {
            // Implicit intent for the system locale settings; no component of this app is named
            // and no item data is passed.
            aIntent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
        } // Suche
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search) {
            // Implicit search intent with no component and no extras; the system decides which
            // activity handles it.
            aIntent = new Intent(Intent.ACTION_SEARCH) ;
        } // Suche Formular
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search_formular) {
            aIntent = new Intent(pContext, SearchFormularActivity.class);
            // The search form gets both the tapped item and the context; the context's content is
            // loaded first.
            aIntent.putExtra("tlc.travelitem", pTravelItem);
            try {
                // A load failure is ignored on purpose here, so the search form still opens with
                // whatever the context holds.
                aDisplayContext.loadContent(pContext);
            } catch (Exception e) {
                // nothing
            }
            aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        }
        // externes Web
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web
                || (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_extern)) {
            // Both web types open the item's content string as a URI in whatever app handles
            // ACTION_VIEW, so the content must hold the address.
            aIntent = new Intent(Intent.ACTION_VIEW);
            aIntent.setData(Uri.parse(pTravelItem.getContent()));
        }
        // internes Web
        else if (pTravelItem.getScreentype() != null
                && (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_intern
                || (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_rb))) {
            // the app's own web screen of that name, which adds the hotel code to the address
            aIntent = new Intent().setClassName(pContext, pContext.getPackageName() + "." + WebActivity.class.getSimpleName());
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        }
        // Newsletter
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nl) {
            // The newsletter screen receives only the tapped item, with no context or title extra.
            aIntent = new Intent(pContext, NewsletterActivity.class);
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        } // Karte
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map) {

            aIntent = new Intent(pContext, PoiMapActivity.class);
            Log.d("DisplayController", "DisplayController, menu_screen_map map_type: " + pContext.getString(R.string.map_type));
            // Because && binds tighter than ||, this reads: map_type "offline", or map_type
            // "online" with offline map content present. For example, "online" with isOffmap false
            // keeps PoiMapActivity, and isOffmap is only evaluated when the type is "online".
            if (pContext.getString(R.string.map_type).equals("offline")
                    || pContext.getString(R.string.map_type).equals("online") && isOffmap(pContext)) {
                Log.d("DisplayController", "OfflineMaps DisplayController: map_type: " + pContext.getString(R.string.map_type));
                aIntent = new Intent(pContext, PoiMapActivityOffline.class);
            }
            // On tablets the fragment activity replaces the choice above, even when an offline map
            // was picked.
            if (TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, PoiMapFragmentActivity.class);
            }
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        } // Rund um mich oder Nicht nach Hause navigieren
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nearme) {
            // Near-me screens take only the tapped item and are built from the application
            // context, as the AR route is.
            aIntent = new Intent(pContext.getApplicationContext(), AroundRadiusActivity.class);
            if (TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext.getApplicationContext(), AroundRadiusFragmentActivity.class);
            }
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        } // Bildergalerie oder Slideshow
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_impressionen
                || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_slideshow)) {
            // Impressions and slideshow items share one overview screen and differ only by the
            // item passed.
            aIntent = new Intent(pContext, ImpressionOverviewActivity.class);
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        }
        // Empfehlen
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_recommend) {
            // Tablets always get the dialog for recommend and feedback; the item's present action
            // is not checked on these routes.
            aIntent = new Intent(pContext, RecommendActivity.class);
            if (TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, Recommend_Dialog.class);
            }
        } // Feedback
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_feedback) {
            aIntent = new Intent(pContext, FeedbackActivity.class);
            if (TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, Feedback_Dialog.class);
            }
        } // AR
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_ar) {
            // The AR screen gets the tab bar's near-me item, not the tapped item, as its travel
            // item. If the footer list can't be read or has no near-me entry, getFooterItem
            // returns null and the extra holds null.
            final TravelItem aTravelItem = getFooterItem(pContext.getResources(),
                    ScreenType.menu_screen_nearme);
            aIntent = new Intent(pContext.getApplicationContext(), ArTmActivity.class);
            aIntent.putExtra("tlc.travelitem", aTravelItem);
        } // plan
        // ImageView + Menuitem mit contentfreie Elternzelle
        else if (pTravelItem.getScreentype() != null
                && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_plan
                && pTravelItem.getContent() == null && pTravelItem.getImage() != null) {
            // The plan screen opens only for a plan item with no content and an image; a plan item
            // failing either test falls through to the fallback block and is routed by its
            // DisplayContext like any other item.
            aIntent = new Intent(pContext, PlanActivity.class);
            aIntent.putExtra("tlc.travelitem", pTravelItem);
        } else {

            // Every route below works with the loaded context; a load failure is only logged, so
            // those routes run with whatever the context holds.
            try {
                aDisplayContext.loadContent(pContext);
            } catch (Exception e) {
                Log.d("GTTG", "DisplayController Error " + e);
            }

            // //--- GTTG hotel code
            if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_wetter) {
                Log.d("DisplayController TDS", "GTTG hotel exists, show weather");
                aIntent = new Intent(pContext, WetterActivity.class);
                // The dialog is used only when the device is a tablet and the item asks for modal
                // presentation; a tablet item without that action still gets the full
                // WetterActivity.
                if (TabletHelper.isTablet(pContext)
                        && pTravelItem.getPresentAction()!=null
                        && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext, WetterActivity_Dialog.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_tour) {
                aIntent = new Intent(pContext, TourActivity.class);
                // Calling TourActivityOffline if an offline map exists for the current map
                if (pContext.getString(R.string.map_type).equals("offline")
                        || pContext.getString(R.string.map_type).equals("online") && isOffmap(pContext)) {
                    Log.d("DisplayController", "TourActivityOffline DisplayController: map_type: " + pContext.getString(R.string.map_type));
                    aIntent = new Intent(pContext, TourActivityOffline.class);
                }
                // The tour screen gets the loaded context but no title or item extra.
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            } // //--- GTTG destination code
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_detail
            ) {
                Log.d("DisplayController TDS", "menu_screen_destination_detail");
                aIntent = new Intent(pContext, DestinationDetailActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                // The destination detail screen receives the tapped item itself, not an item from
                // the context.
                aIntent.putExtra("tlc.travelitem", pTravelItem);
            } // //--- GTTG destination code
            else if (pTravelItem.getScreentype() != null
                    && (ScreenType.valueOf(pTravelItem
                    .getScreentype()) == ScreenType.menu_screen_destination_change
                    || (ScreenType.valueOf(pTravelItem
                    .getScreentype()) == ScreenType.menu_screen_destination_change_exists))
            ) {
                Log.d("DisplayController TDS", "menu_screen_destination_change");
                aIntent = new Intent(pContext, DestinationChangeActivity.class);
                if (TabletHelper.isTablet(pContext)
                        && pTravelItem.getPresentAction()!=null
                        && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext,
                            DestinationChangeActivity_Dialog.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                // The travel item passed here is the context's single item from the loaded
                // content, not the tapped item.
                aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());

            } else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_hotel
            ) {
                // //--- GTTG hotel code
                Log.d("DisplayController TDS", "menu_screen_destination_hotel");
                // The hotel counts as present only when the context's single item has a
                // description that is non-null, is not exactly "NA" and contains no "Keine Daten".
                // For example, a description "Keine Daten vorhanden" sends the user to the
                // destination input screen instead.
                if (aDisplayContext.getOneItem() != null && aDisplayContext.getOneItem().getDescription() != null && !aDisplayContext.getOneItem().getDescription().equals("NA")
                            &&  !(aDisplayContext.getOneItem().getDescription().indexOf("Keine Daten")>-1)
                    ) {
                    Log.d("DisplayController TDS", "hotel exists");
                    aIntent = new Intent(pContext, TravelDetailActivity.class);
                    if (TabletHelper.isTablet(pContext)
                            && pTravelItem.getPresentAction()!=null
                            && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                        aIntent = new Intent(pContext, TravelDetail_Dialog.class);
                    }
                    aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                    aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                } else {
                    Log.d("DisplayController TDS", "hotel does NOT exists");
                    // The input screen takes its item from the raw destination_change_input
                    // resource, whose first item must exist because get(0) is called on the list.
                    final TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.destination_change_input, null);

                    aIntent = new Intent(pContext, DestinationChangeInputActivity.class);
                    if (TabletHelper.isTablet(pContext)) {
                        // On tablets the input step opens in the destination change dialog
                        // instead, with no present-action check on this path.
                        aIntent = new Intent(pContext, DestinationChangeActivity_Dialog.class);
                    }
                    aIntent.putExtra("tlc.title", pContext.getString(R.string.load_hotel_info));
                    aIntent.putExtra("tlc.displaycontext", aDisplayContext);

                    // The resource item's headline is overwritten with the load-hotel-info text so
                    // that it matches the title extra put above.
                    aTravelContent.getTravelItems().get(0).setHeadline(pContext.getString(R.string.load_hotel_info));
                    aIntent.putExtra("tlc.travelitem", aTravelContent.getTravelItems().get(0));
                }
            } else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_more_destinations
            ) {
                // Tablets always use the dialog for other guides, whatever the item's present
                // action.
                aIntent = new Intent(pContext, OtherTravelGuidesActivity.class);
                if (TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext,
                            OtherTravelGuidesActivity_Dialog.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            // /--- END GTTG destination code

            // Detail Listenscreen
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.detaillistscreen) {
                // The detail list receives the tapped item, not the loaded context.
                aIntent = new Intent(pContext, TravelDetailListActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.travelitem", pTravelItem);
            }
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_my_guide) {
                // My-guide and user-image screens switch to fragment activities on every tablet
                // and receive the loaded context.
                aIntent = new Intent(pContext, MyGuideListActivity.class);
                if (TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext,
                            MyGuideListFragmentActivity.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_user_image) {
                aIntent = new Intent(pContext, UserImageActivity.class);
                if (TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext,
                            UserImageFragmentActivity.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
// might fail without data dir available. unfortunately can't guarantee
// that. still having a bunch of travels without data folder and trying to open
// this guide leads up to a crash for the app since current workflow implies
// this is supposed to be a directory always containing files
                aDisplayContext.loadContent(pContext);
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }

            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map_distance) {
                // The distance measuring screen receives no extras at all.
                aIntent = new Intent(pContext, MessungActivityOffline.class);
            }
            // Mespunkte Screen
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_date) {
                aIntent = new Intent(pContext, TravelMenuDateActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            } // Update
            else if (pTravelItem.getScreentype() != null
                    && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_update) {
                // As on the hotel fallback, the update screen's item comes from a raw resource,
                // here R.raw.update, and the resource must hold at least one item.
                final TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.update, null);

                aIntent = new Intent(pContext, InternalUpdateActivity.class);
                if (TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, InternalUpdateDialogActivity.class);
                }
                aIntent.putExtra("tlc.title", pContext.getString(R.string.title_update_check));
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aTravelContent.getTravelItems().get(0));

            }
            else if (pTravelItem.getScreentype() != null && (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_routeme_off
                    || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_scout_off)) {
                // Both offline route types share one settings screen, which gets the title and the
                // loaded context.
                aIntent = new Intent(pContext, OfflineSettingsActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            } else {
                // Items that match no screen type above, including those with none, end here; the
                // rule decides whether the detail screen shows the intro, the single item or the
                // tapped item, or is swapped for a menu list.
                final Rule aRule = analyze(aDisplayContext);
                aIntent = new Intent(pContext, TravelDetailActivity.class);
                if (TabletHelper.isTablet(pContext)
                        && pTravelItem.getPresentAction()!=null
                        && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext, TravelDetail_Dialog.class);
                }

                Log.d("RULE", "rule: " + aRule + " " + pTravelItem.getHeadline());
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                // Each Rule constant has a case, so the returned Intent always carries either a
                // travel item or the context here.
                switch (aRule) {
                    case MENU_INTRO:
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getIntroItem());
                        break;

                    case MENU_ONE:
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                        break;

                    // setClass keeps the title extra already put on this intent on phones; on
                    // tablets a fresh intent replaces it, so it gets the title again.
                    case MENU_MORE:
                        aIntent.setClass(pContext, TravelMenuActivity.class);
                        if (TabletHelper.isTablet(pContext)) {
                            if (pTravelItem.getPresentAction()!=null
                                    && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                                aIntent = new Intent(pContext,
                                        TravelMenuList_Dialog.class);
                            } else {
                                aIntent = new Intent(pContext,
                                        TravelMenuFragmentActivity.class);
                            }
                            aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                        }
                        aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                        break;

                    case DETAIL:
                        aIntent.putExtra("tlc.travelitem", pTravelItem);
                        break;
                    case MENU_INTRO_ONE_SKIP_LIST:
                        // Before opening the single item directly, it receives the intro's image
                        // if it has none, so the skipped list's header image still appears.
                        changeHeaderImageToTravelItem(aDisplayContext);
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                        break;
                }
            }
        }
        return aIntent;
    }

    /**
     * Copies the intro item's image onto the single item only when the intro has one and the item
     * has none; an image already on the item is never overwritten. Both items are read without
     * null checks, so this relies on the skip-list rule, which is chosen only when one item and an
     * intro are both reported available.
     */
    private static void changeHeaderImageToTravelItem(final DisplayContext pDisplayContext) {
        if (pDisplayContext.getIntroItem().getImage() != null && pDisplayContext.getOneItem().getImage() == null) {
            pDisplayContext.getOneItem().setImage(pDisplayContext.getIntroItem().getImage());
        }
    }

    /**
     * Checks run in this order and the first match wins, so the skip-list case must stay ahead of
     * the one-item-plus-intro case. If no content is available, DETAIL is returned at once.
     */
    private static Rule analyze(final DisplayContext pDisplayContext) {
        if (pDisplayContext.isContentAvailable()) {
            // One item whose content is null plus an intro whose description is null skips the
            // menu list and opens the item directly.
            if (pDisplayContext.isOnlyOneItemAvailable() &&
                    pDisplayContext.isIntroItemAvailable() &&
                    pDisplayContext.getOneItem().getContent() == null &&
                    pDisplayContext.getIntroItem().getDescription() == null) {
                return Rule.MENU_INTRO_ONE_SKIP_LIST;
            } else if (pDisplayContext.isMoreThanOneItemAvailable()) {
                // Two or more items always show the menu list, whatever the intro holds.
                return Rule.MENU_MORE;
            } else if (pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
                // One item plus an intro that failed the skip test, for example because the item's
                // content is "x", also shows the menu list.
                return Rule.MENU_MORE;
            } else if (pDisplayContext.isOnlyOneItemAvailable() && !pDisplayContext.isIntroItemAvailable()) {
                // A single item with no intro opens that item's detail.
                return Rule.MENU_ONE;
            } else if (!pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
                // Neither one item nor several, but an intro: only the intro is shown.
                return Rule.MENU_INTRO;
            } else {
                // Content is available but neither items nor an intro are reported, so the tapped
                // item's own detail is shown.
                return Rule.DETAIL;
            }
        } else {
            return Rule.DETAIL;
        }
    }

    /**
     * Value does not make sense if pScreenType is not of one of the footer items. like
     * ScreenType.feedback for example. This method is suitable to get data from footer items like nearme, plan,
     * etc...
     */
    public static TravelItem getFooterItem(final Resources pResources,
                                           final ScreenType pScreenType) {
        // The tab bar resource is read only while the cache is empty; an empty or unreadable file
        // leaves it null, so the next call reads again.
        if (mFooterItems == null) {
            try {
                final TravelContent aTravelContent = TravelContentRepository.readContent(
                        pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                // A read failure is only logged; the null check below then returns null.
                Log.e(FooterHelper.class.getName(),
                        "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }
        TravelItem aTravelItem;
        // If the footer file could not be read, there is no footer item to give.
        if (mFooterItems == null) {
            return null;
        }
        for (Iterator<TravelItem> iterator = mFooterItems.iterator(); iterator.hasNext(); ) {
            aTravelItem = iterator.next();
            // Each footer item's screen type goes through valueOf, so an item with a null or
            // unknown name throws out of this method instead of being skipped.
            final ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
            // The first footer item of the requested type wins, and later items of the same type
            // are never returned.
            if (pScreenType == aScreenType) {
                return aTravelItem;
            }
        }
        // No footer item has the requested type.
        return null;
    }

    /**
     * True only when content named "isOffmap" can be read and holds at least one item; any read
     * failure is printed and counts as no offline map. Nothing is cached, so each map or tour
     * route with map_type "online" reads it again.
     */
    private static boolean isOffmap(Context pContext) {
        TravelContent aTravelContent;
        boolean result = false;
        try {
            aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
            if (aTravelContent != null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size() != 0)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The five ways analyze can present an item's loaded content; handle's switch maps each one to
     * the travel item or context it passes and to the screen it opens.
     */
    private enum Rule {
        MENU_INTRO,
        MENU_ONE,
        MENU_MORE,
        DETAIL,
        MENU_INTRO_ONE_SKIP_LIST

    }
}

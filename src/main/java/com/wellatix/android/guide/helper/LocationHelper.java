/*
 * Static helpers that compute straight-line distances from a reference location to TravelItems and
 * format them for display. Each computed distance is written back onto the item in whole metres,
 * and items without both coordinates are skipped. The single-argument overload measures from a
 * lazily created default location with fixed coordinates.
 */
package com.wellatix.android.guide.helper;

import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

import java.text.NumberFormat;
import java.util.List;

public class LocationHelper {

    /**
     * Cached by getDefaultLocation and shared by all callers.
     */
    static Location mDefaultLocation;

    public static void calculateDistance(List<TravelItem> pTravelItems) {
        calculateDistance(pTravelItems, getDefaultLocation());
    }

    /**
     * The reference location must be non-null whenever any item has coordinates. A null list is
     * ignored.
     */
    public static void calculateDistance(List<TravelItem> pTravelItems, Location pReferenceLocation) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
                    // distanceBetween fills index 0 with the distance in metres and index 1 with
                    // the initial bearing. Only the distance is kept.
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(), aResults);
                    // Math.round turns the float into the nearest whole metre, for example 1234.6
                    // becomes 1235.
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                }
            }
        }
    }

    /**
     * Array variant; items without coordinates keep their previous distance.
     */
    public static void calculateDistance(TravelItem[] pTravelItems, Location pReferenceLocation) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(), aResults);
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                }
            }
        }
    }
    
    /**
     * Calculates the distance for the Augmented Reality view.
     * Sets the distance of each object and returns true as soon as one lies within the given radius.
     * @param pTravelItems - objects which get checked
     * @param pReferenceLocation - location the distances are measured from
     * @param radius - radius in kilometres
     */
    public static boolean calculateDistanceForAR(List<TravelItem> pTravelItems, Location pReferenceLocation, int radius) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(), aResults);
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                    
                    // The radius is in kilometres, so a radius of 2 compares against 2000 m. The
                    // early return leaves items after the first match with their old distance.
                    if(aTravelItem.getDistanceInMetre() <=radius*1000 ) return true;
                    
                }
            }
        }
		return false;
    }

    /**
     * Created on first use and then reused. The "manual" provider marks it as not coming from a
     * location sensor.
     */
    public static Location getDefaultLocation() {
        if (mDefaultLocation == null) {
            Location aDefaultLocation = new Location("manual");
            aDefaultLocation.setLatitude(52.525860d);
            aDefaultLocation.setLongitude(13.369585d);
            mDefaultLocation = aDefaultLocation;
        }

        return mDefaultLocation;
    }

    /**
     * Gives one decimal from just over 1 km up to 5 km and none above. For example 1234.5 gives
     * "1.2 km", 7300 gives "7 km", and exactly 1000 gives "1000 m". The decimal separator follows
     * the default locale.
     */
    public static String formatMeters(float pMeters) {
        String aText;
        if (pMeters > 1000) {
            NumberFormat aFormat = NumberFormat.getInstance();
            aFormat.setMaximumFractionDigits(pMeters > 5000 ? 0 : 1);
            aText = aFormat.format(pMeters / 1000d) + " km";
        } else {
            // The cast truncates, so 999.9 shows as "999 m".
            aText = ((int) pMeters) + " m";
        }

        return aText;
    }
}

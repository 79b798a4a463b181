package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Offline POI map in PoiMapFragmentActivity; the fragment variant of PoiMapActivityOffline,
 * reading the activity's "tlc.travelitem" extra.
 */
public class PoiMapFragmentOffline extends Fragment {
}

package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Online POI map in PoiMapFragmentActivity; the fragment variant of PoiMapActivity, reading the
 * activity's "tlc.travelitem" extra.
 */
public class PoiMapFragmentOnline extends Fragment {
}

package com.wellatix.android.guide.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * Tablet menu screen: TravelMenuList_Fragment in R.id.listview beside a detail pane in
 * R.id.detailview (layout tabletsplitview); reads the extras tlc.title and tlc.displaycontext.
 */
public class TravelMenuFragmentActivity extends FragmentActivity {
}

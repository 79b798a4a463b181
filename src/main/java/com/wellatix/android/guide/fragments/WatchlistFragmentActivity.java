package com.wellatix.android.guide.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * Tablet watchlist screen: Watchlist_Fragment beside a detail pane (layout tabletsplitview); reads
 * the extra tlc.displaycontext.
 */
public class WatchlistFragmentActivity extends FragmentActivity {
}

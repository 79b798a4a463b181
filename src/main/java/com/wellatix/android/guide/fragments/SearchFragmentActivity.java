package com.wellatix.android.guide.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * Tablet search screen: SearchResultList beside a detail pane (layout tabletsplitview). It
 * receives SearchActivity's intent unchanged.
 */
public class SearchFragmentActivity extends FragmentActivity {
}

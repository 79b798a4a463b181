package com.wellatix.android.guide.fragments;

import android.support.v4.app.FragmentActivity;

/**
 * Tablet user-image screen, the split-view variant of UserImageActivity (layout tabletsplitview);
 * reads the extras tlc.title and tlc.displaycontext.
 */
public class UserImageFragmentActivity extends FragmentActivity {
}

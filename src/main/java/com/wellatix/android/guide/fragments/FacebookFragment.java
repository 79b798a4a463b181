package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

/**
 * Facebook share pane of FacebookPublishActivity, which adds it into android.R.id.content; the
 * item to share is the activity's "tlc.travelitem" extra.
 */
public class FacebookFragment extends Fragment {
}

package com.wellatix.android.guide.fragments;

import com.wellatix.android.guide.TravelCommentDetailActivity;

/**
 * Comment detail screen on tablets: TravelCommentDetailActivity in a dialog theme (set in the
 * manifest).
 */
public class TravelCommentDetailDialogTablet extends TravelCommentDetailActivity {
}

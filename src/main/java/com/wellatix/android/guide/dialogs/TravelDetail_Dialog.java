package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.TravelDetailActivity;

/** The detail screen ({@link TravelDetailActivity}) in a dialog theme, for tablets. */
public class TravelDetail_Dialog extends TravelDetailActivity {
}

package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.DestinationDetailActivity;

/** The detail screen of a not yet loaded travel guide ({@link DestinationDetailActivity}) in a dialog theme, for tablets. */
public class DestinationDetailActivity_Dialog extends DestinationDetailActivity {
}

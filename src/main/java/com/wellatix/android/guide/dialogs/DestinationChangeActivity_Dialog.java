package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.DestinationChangeActivity;

/** The destination change screen ({@link DestinationChangeActivity}) in a dialog theme, for tablets. */
public class DestinationChangeActivity_Dialog extends DestinationChangeActivity {
}

package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.DestinationInputActivity;

/** The load-by-code screen ({@link DestinationInputActivity}) in a dialog theme, for tablets. */
public class DestinationInputActivity_Dialog extends DestinationInputActivity {
}

package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;

/** The list of all travel guides ({@link OtherTravelGuidesActivity}) in a dialog theme, for tablets. */
public class OtherTravelGuidesActivity_Dialog extends OtherTravelGuidesActivity {
}

package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.TravelMenuActivity;

/** The menu list screen ({@link TravelMenuActivity}) in a dialog theme, for tablets. */
public class TravelMenuList_Dialog extends TravelMenuActivity {
}

package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.WetterActivity;

/** The weather screen ({@link WetterActivity}) in a dialog theme, for tablets. */
public class WetterActivity_Dialog extends WetterActivity {
}

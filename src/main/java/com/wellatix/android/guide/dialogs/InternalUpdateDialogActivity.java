package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.InternalUpdateActivity;

/** The update check screen ({@link InternalUpdateActivity}) in a dialog theme, for tablets. */
public class InternalUpdateDialogActivity extends InternalUpdateActivity {
}

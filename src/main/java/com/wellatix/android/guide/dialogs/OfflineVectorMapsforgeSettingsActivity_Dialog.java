package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.OfflineVectorMapsforgeSettingsActivity;

/** The offline vector map download screen ({@link OfflineVectorMapsforgeSettingsActivity}) in a dialog theme, for tablets. */
public class OfflineVectorMapsforgeSettingsActivity_Dialog extends OfflineVectorMapsforgeSettingsActivity {
}

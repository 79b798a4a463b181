package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.WebActivityLight;

/** The light web view ({@link WebActivityLight}) in a dialog theme, for tablets. */
public class WebActivityLightDialog extends WebActivityLight {
}

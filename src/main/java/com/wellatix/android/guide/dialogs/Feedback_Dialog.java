package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.FeedbackActivity;

/** The feedback screen ({@link FeedbackActivity}) in a dialog theme, for tablets. */
public class Feedback_Dialog extends FeedbackActivity {
}

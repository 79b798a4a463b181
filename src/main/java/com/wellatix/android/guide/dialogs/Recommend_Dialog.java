package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.RecommendActivity;

/** The recommend screen ({@link RecommendActivity}) in a dialog theme, for tablets. */
public class Recommend_Dialog extends RecommendActivity {
}

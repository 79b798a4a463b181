package com.wellatix.android.guide;

import android.os.Bundle;

/**
 * Detail of one travel item shown as a pop-up (extras tlc.title and tlc.travelitem), opened from
 * the start screens for the legal notice. Its tlc.title is the name of a string resource, such as
 * "m_desc_legal"; a name that is no string resource is shown as it is.
 */
public class TravelDetailDialog extends TravelDetailActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		int aTitleId = getResources().getIdentifier(getIntent().getStringExtra("tlc.title"), "string", getPackageName());
		if (aTitleId != 0) {
			getIntent().putExtra("tlc.title", getString(aTitleId));
		}
		super.onCreate(pSavedInstanceState);
	}
}

/*
 * Specializes the base start grid so the background and push hooks do nothing. The destination
 * image step also shows the stored destination name in a label before running the base logic.
 */
package com.ixrezo.android.travelguide;

import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;

public class StartActivityGrid extends com.wellatix.android.guide.StartActivityGrid {

    @Override
    protected void setGridLayoutBackground()
    {
    }

    @Override
    protected void initPush() {
    }

    @Override
    protected void unregisterPush() {
    }

    @Override
    protected void initDestinationImage() {

	final TextView aTextView = (TextView) findViewById(R.id.destination_name_label);
	final String currentDestName = TTG_App.loadProp(
			this, TTG_App.PROP_DEST_NAME);
	aTextView.setText(currentDestName);
	super.initDestinationImage();

    }

}

package com.wellatix.android.guide;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Edits the picture and text of a travel item: takes a photo (request 1), picks one from the
 * gallery (request 2) or edits the text (request 3).
 */
public class MyGuidePictureEditActivity extends SherlockActivity {

	/**
	 * File path the camera writes the new picture to.
	 */
	protected String dirNewPicture;
	protected TravelItem aTravelItem;
}

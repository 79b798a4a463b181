package com.wellatix.android.guide;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * A My Guide screen of one travel item, which it keeps over a restart and shows with its picture.
 */
abstract class MyGuideItemActivity extends SherlockActivity implements View.OnClickListener {

	protected TravelItem aTravelItem;
	private int mHeadlineView;

	/**
	 * Shows pLayout titled pTitle with the item of the saved state, else of the extra
	 * tlc.travelitem, else a new one, its text in pHeadlineView; clicks on pButtons go to onClick.
	 */
	protected void onCreate(Bundle pSavedInstanceState, int pLayout, int pTitle, int pHeadlineView, int... pButtons) {
		super.onCreate(pSavedInstanceState);
		setContentView(pLayout);
		setTitle(pTitle);
		aTravelItem = (TravelItem) (pSavedInstanceState != null ? pSavedInstanceState.getSerializable("tlc.travelitem")
				: getIntent().getSerializableExtra("tlc.travelitem"));
		if (aTravelItem == null) {
			aTravelItem = new TravelItem();
		}
		mHeadlineView = pHeadlineView;
		for (int aButton : pButtons) {
			findViewById(aButton).setOnClickListener(this);
		}
		showItem();
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		pOutState.putSerializable("tlc.travelitem", aTravelItem);
	}

	/**
	 * Shows the item's text and its picture, hidden without one.
	 */
	protected void showItem() {
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
		if (aTravelItem.getImage() == null) {
			aImageView.setVisibility(View.GONE);
		} else {
			aImageView.setImageBitmap(BitmapFactory.decodeFile(pictureFile(aTravelItem.getImage()).getAbsolutePath()));
			aImageView.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(mHeadlineView)).setText(aTravelItem.getHeadline());
	}

	/**
	 * The guide's picture &lt;pName&gt;.jpg.
	 */
	File pictureFile(String pName) {
		return new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/" + pName + ".jpg");
	}
}

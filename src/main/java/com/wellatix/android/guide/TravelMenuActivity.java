package com.wellatix.android.guide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Menu list screen of a display context (phone twin of fragments.TravelMenuList_Fragment): an
 * optional intro header above one row per further item.
 */
public class TravelMenuActivity extends ImageActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected DisplayContext mDisplayContext;
	protected TravelItem mIntroItem;
	protected ListAdapter mListAdapter;

	public void initAdapter() {
	}

	void initList() {
	}

	protected Intent lookupContext(TravelItem pTravelItem) {
		return null;
	}

	@Override
	public void onClick(View pView) {
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
	}
}

package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.wellatix.android.guide.FacebookPublishActivity;
import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * List pane of the tablet my-guide screen (MyGuideListFragmentActivity); the fragment variant of
 * MyGuideListActivity on the list pane TravelMenuList_Fragment: the entries of the content
 * myguide, a last row with the button for a new entry, and the map of the entries with a location
 * in the detail pane. It is built anew whenever the screen comes back, so a new entry shows.
 */
public class MyGuideListFragment extends TravelMenuList_Fragment implements AdapterView.OnItemLongClickListener {

	private static final String TAG = "MyGuideListFragment";

	private boolean mResumedBefore;

	@Override
	public void onResume() {
		super.onResume();
		if (mResumedBefore) {
			getFragmentManager().beginTransaction().replace(R.id.listview, Fragment.instantiate(getActivity(), getClass().getName())).commit();
		}
		mResumedBefore = true;
	}

	@Override
	public void initAdapter() {
		try {
			List<TravelItem> aTravelItems = TravelContentRepository.readContent(getActivity(), contentName()).getTravelItems();
			if (aTravelItems == null) {
				aTravelItems = mDisplayContext.getAllItems();
			}
			// the row of the button
			TravelItem aButtonItem = new TravelItem();
			aButtonItem.setDescription("-");
			aButtonItem.setCat("-");
			aButtonItem.setHeadline("-");
			aTravelItems.add(aButtonItem);
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}
			mListAdapter = newAdapter(aTravelItems);
		} catch (Exception aEx) {
			Log.e(TAG, "failed to init the list adapter", aEx);
		}
	}

	/**
	 * The content that holds the entries.
	 */
	String contentName() {
		return "myguide";
	}

	AbstractLocationAwareAdapter newAdapter(final List<TravelItem> pTravelItems) {
		return new MenuScreenMyGuideAdapter(getActivity(), R.layout.menu_screen_2, pTravelItems, this,
				mDisplayContext.getmSourceTravelItem().getIcon(), pTravelItems.size(), this);
	}

	@Override
	void initList() {
		super.initList();
		getListView().setOnItemLongClickListener(this);
		isMapView = ((TravelMenuFragmentActivity) getActivity()).showMapPane(mListAdapter.getmTravelItems());
	}

	/**
	 * An entry that refers to an item of the guide shows that item.
	 */
	@Override
	public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
		TravelItem aTravelItem = (TravelItem) pParent.getItemAtPosition(pPosition);
		if (aTravelItem.getRefId() == null || aTravelItem.getRefFile() == null) {
			super.onItemClick(pParent, pView, pPosition, pId);
			return;
		}
		try {
			showDetail(TravelContentRepository.readContentItem(getActivity(), aTravelItem.getRefFile() + ".tlc", aTravelItem.getRefId()));
		} catch (Exception aEx) {
			Log.e(TAG, "failed to read the item of " + aTravelItem.getHeadline(), aEx);
		}
	}

	/**
	 * A long press on an entry opens its sharing; the last row holds the button.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
		if (pPosition == pParent.getCount() - 1) {
			return false;
		}
		Intent aIntent = new Intent(getActivity(), FacebookPublishActivity.class);
		aIntent.putExtra("tlc.travelitem", (TravelItem) pParent.getItemAtPosition(pPosition));
		startActivity(aIntent);
		return true;
	}

	/**
	 * The button of the last row opens a new entry; other views are the intro header's.
	 */
	@Override
	public void onClick(final View pView) {
		if (pView instanceof Button) {
			startActivity(new Intent(getActivity(), newEntryScreen()));
		} else {
			super.onClick(pView);
		}
	}

	/**
	 * The screen that the button of the last row opens.
	 */
	Class<?> newEntryScreen() {
		return MyGuideNewActivity.class;
	}
}

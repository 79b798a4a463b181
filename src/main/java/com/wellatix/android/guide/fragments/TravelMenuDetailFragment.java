package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.TravelDetailHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

/**
 * Detail pane of the tablet split screens: shows the travel item that the given detail intent
 * (extras tlc.travelitem and tlc.title) would open, as the detail screen shows it and with its
 * actions (TravelDetailHelper): the content, the note, the comments, whose rows open the comment's
 * dialog, and the action buttons.
 */
public class TravelMenuDetailFragment extends Fragment {

	private static final String TAG = "TravelMenuDetailFragment";

	private static final String ARG_INTENT = "tlc.intent";

	private TravelDetailHelper mDetailHelper;

	/**
	 * @param pDisplayContext
	 *            the list pane's context, not needed to show the item
	 * @param pDialog
	 *            all callers show the item in the pane (false)
	 */
	public static TravelMenuDetailFragment newInstance(final Intent pIntent, final DisplayContext pDisplayContext, final boolean pDialog) {
		TravelMenuDetailFragment aFragment = new TravelMenuDetailFragment();
		Bundle aArguments = new Bundle();
		aArguments.putParcelable(ARG_INTENT, pIntent);
		aFragment.setArguments(aArguments);
		return aFragment;
	}

	/**
	 * Shows pTravelItem in the detail pane of pActivity, titled pTitle, when DisplayController
	 * opens it in the detail screen, else opens the screen that DisplayController gives.
	 */
	static void show(final FragmentActivity pActivity, final TravelItem pTravelItem, final String pTitle) {
		try {
			Intent aIntent = DisplayController.handle(pActivity, pActivity.getApplicationContext(), pTravelItem);
			aIntent.putExtra("tlc.title", pTitle);
			if (aIntent.getComponent() != null && TravelDetailActivity.class.getName().equals(aIntent.getComponent().getClassName())) {
				pActivity.getSupportFragmentManager().beginTransaction().replace(R.id.detailview, newInstance(aIntent, null, false)).commit();
			} else {
				pActivity.startActivity(aIntent);
			}
		} catch (Exception aEx) {
			Log.e(TAG, "failed to show " + pTravelItem.getHeadline(), aEx);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		View aView = pInflater.inflate(R.layout.travel_detail, pContainer, false);
		Intent aIntent = getArguments().getParcelable(ARG_INTENT);
		TravelItem aItem = aIntent != null ? (TravelItem) aIntent.getSerializableExtra("tlc.travelitem") : null;
		if (aItem == null) {
			// a screen without an item of its own shows its title
			TravelDetailHelper.showField(aView, R.id.contentdetailheadline, aIntent != null ? aIntent.getStringExtra("tlc.title") : null);
			aView.findViewById(R.id.contentdetailnoticeblock).setVisibility(View.GONE);
			aView.findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
			return aView;
		}
		mDetailHelper = new TravelDetailHelper(getActivity(), this, aView, aItem, new WatchlistRepository(getActivity()));
		mDetailHelper.init();
		mDetailHelper.initDetailFooter();
		return aView;
	}

	/**
	 * Stores the note or the comment that the pane's editors give back.
	 */
	@Override
	public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		mDetailHelper.onActivityResult(pRequestCode, pResultCode, pData);
	}
}

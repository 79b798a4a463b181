package com.wellatix.android.guide.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail pane of the tablet split screens: shows the travel item that the given detail intent
 * (extras tlc.travelitem and tlc.title) would open, in the detail screen's layout: image,
 * headline, category, description, the contact fields and the comments on the item, whose rows
 * open the comment's dialog.
 */
public class TravelMenuDetailFragment extends Fragment implements ImageReceivedCallback {

	private static final String TAG = "TravelMenuDetailFragment";

	private static final String ARG_INTENT = "tlc.intent";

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
		// the note and writing a comment belong to the detail screen
		aView.findViewById(R.id.contentdetailnoticeblock).setVisibility(View.GONE);
		aView.findViewById(R.id.contentdetailcommentwrite).setVisibility(View.GONE);

		Intent aIntent = getArguments().getParcelable(ARG_INTENT);
		TravelItem aItem = aIntent != null ? (TravelItem) aIntent.getSerializableExtra("tlc.travelitem") : null;
		if (aItem == null) {
			// a screen without an item of its own shows its title
			showField(aView, R.id.contentdetailheadline, aIntent != null ? aIntent.getStringExtra("tlc.title") : null);
			aView.findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
			return aView;
		}
		showField(aView, R.id.contentdetailheadline, aItem.getHeadline());
		showField(aView, R.id.contentdetailcat, aItem.getCat());
		showField(aView, R.id.contentdetaildescription, aItem.getDescription());
		showField(aView, R.id.contentdetailcontact, label(R.string.travel_detail_contact, aItem.getContactData()));
		showField(aView, R.id.contentdetailhours, label(R.string.travel_detail_hours, aItem.getBusinessHours()));
		showField(aView, R.id.contentdetailprice, label(R.string.travel_detail_price, aItem.getPrice()));
		showField(aView, R.id.contentdetailtelblock,
				label(R.string.travel_detail_telblock, aItem.getTelblock() != null ? TextUtils.join("\n", aItem.getTelblock()) : null));
		if (aItem.getImage() != null) {
			showImage(getActivity(), (ImageView) aView.findViewById(R.id.contentdetailimage), aItem.getImage());
		}
		showComments(aView, aItem);
		return aView;
	}

	/**
	 * The user's own comment on the item, then the comments of others. Comments are kept by the
	 * item's source file and code, so only items with both have them.
	 */
	private void showComments(final View pRoot, final TravelItem pItem) {
		if (pItem.getSourceFile() == null || pItem.getCode() == null) {
			pRoot.findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
			return;
		}
		List<TravelItem> aComments = new ArrayList<TravelItem>();
		try {
			TravelItem aOwnComment = TravelContentRepository.readCommentsItem(getActivity(), pItem);
			if (aOwnComment != null) {
				aComments.add(aOwnComment);
			}
		} catch (Exception aEx) {
			Log.d(TAG, "no own comments: " + aEx);
		}
		TravelContent aTopComments = TravelContentRepository.getCommentsByPoi(getActivity(), pItem);
		if (aTopComments != null && aTopComments.getTravelItems() != null) {
			aComments.addAll(aTopComments.getTravelItems());
		}
		LinearLayout aList = (LinearLayout) pRoot.findViewById(R.id.contentdetailcomments);
		MenuCommentsAdapter aAdapter = new MenuCommentsAdapter(getActivity(), R.layout.comment_adapter, aComments, this);
		for (int i = 0; i < aAdapter.getCount(); i++) {
			aList.addView(aAdapter.getView(i, null, aList));
		}
	}

	@Override
	public void onImageReceived(final ImageDisplayer pDisplayer) {
		getActivity().runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(final Exception pException) {
		Log.d(TAG, "image could not be loaded: " + pException);
	}

	private String label(final int pLabelId, final String pValue) {
		return pValue != null ? getString(pLabelId) + "\n" + pValue : null;
	}

	/**
	 * Shows pValue in the text view pViewId of pRoot, or hides the view when there is no value.
	 */
	static void showField(final View pRoot, final int pViewId, final String pValue) {
		TextView aTextView = (TextView) pRoot.findViewById(pViewId);
		aTextView.setText(pValue);
		aTextView.setVisibility(pValue != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the image pImage: the app's drawable of that name, else the guide's file
	 * &lt;content code&gt;/&lt;image&gt;.jpg; without either the view stays hidden.
	 */
	static void showImage(final Context pContext, final ImageView pImageView, final String pImage) {
		int aResourceId = pContext.getResources().getIdentifier(pImage, "drawable", pContext.getPackageName());
		File aFile = new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE) + "/" + pImage + ".jpg");
		if (aResourceId != 0) {
			pImageView.setImageResource(aResourceId);
			pImageView.setVisibility(View.VISIBLE);
		} else if (aFile.exists()) {
			pImageView.setImageBitmap(BitmapFactory.decodeFile(aFile.getAbsolutePath()));
			pImageView.setVisibility(View.VISIBLE);
		}
	}
}

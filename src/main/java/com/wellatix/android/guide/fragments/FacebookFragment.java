package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Facebook share pane of FacebookPublishActivity, which adds it into android.R.id.content; the
 * item to share is the activity's "tlc.travelitem" extra. It shows the item's headline and text;
 * its button signs in to Facebook and posts the item (headline, text and website as link) to the
 * user's timeline, then closes the screen.
 */
public class FacebookFragment extends Fragment {

	private static final String TAG = "FacebookFragment";

	private TravelItem mTravelItem;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		mTravelItem = (TravelItem) getActivity().getIntent().getSerializableExtra("tlc.travelitem");
		View aView = pInflater.inflate(R.layout.facebook_share, pContainer, false);
		((TextView) aView.findViewById(R.id.facebook_headline)).setText(mTravelItem.getHeadline());
		((TextView) aView.findViewById(R.id.facebook_description)).setText(mTravelItem.getDescription());
		aView.findViewById(R.id.facebook_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
					@Override
					public void call(Session pSession, SessionState pState, Exception pException) {
						if (pSession.isOpened()) {
							publish(pSession);
						}
					}
				});
			}
		});
		return aView;
	}

	/**
	 * Posts the item through the feed dialog of the open session.
	 */
	private void publish(Session pSession) {
		Bundle aParameters = new Bundle();
		aParameters.putString("name", mTravelItem.getHeadline());
		aParameters.putString("description", mTravelItem.getDescription());
		aParameters.putString("link", mTravelItem.getWebsite());
		new WebDialog.FeedDialogBuilder(getActivity(), pSession, aParameters)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle pValues, FacebookException pError) {
						if (pError == null && pValues.getString("post_id") != null) {
							Log.d(TAG, "shared as " + pValues.getString("post_id"));
							Toast.makeText(getActivity(), R.string.facebook_share_done, Toast.LENGTH_SHORT).show();
							getActivity().finish();
						} else {
							Toast.makeText(getActivity(), R.string.facebook_share_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}).build().show();
	}
}

/*
 * Stand-in for the Facebook SDK for Android 3.x (com.facebook.widget): the feed dialog that posts
 * a story to the user's timeline. Showing it posts at once, without a dialog and without network:
 * the posted parameters are kept in memory and the listener gets the new post's id.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of the Facebook service; here only the feed dialog.
 */
public class WebDialog {

	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	/**
	 * Told when the dialog is done: the values carry "post_id" on success, else the error is set.
	 */
	public interface OnCompleteListener {
		void onComplete(Bundle pValues, FacebookException pError);
	}

	/**
	 * Builds the feed dialog for a session and the story's parameters (name, description, link).
	 */
	public static class FeedDialogBuilder {

		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context pContext, Session pSession, Bundle pParameters) {
			mParameters = pParameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener pListener) {
			mListener = pListener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mParameters, mListener);
		}
	}

	private WebDialog(Bundle pParameters, OnCompleteListener pListener) {
		mParameters = pParameters;
		mListener = pListener;
	}

	/**
	 * Posts the story: keeps its parameters and tells the listener the post's id.
	 */
	public void show() {
		sPosts.add(mParameters);
		Bundle aValues = new Bundle();
		aValues.putString("post_id", "post_" + sPosts.size());
		if (mListener != null) {
			mListener.onComplete(aValues, null);
		}
	}

	/**
	 * The parameters of every story posted so far, oldest first.
	 */
	public static List<Bundle> getPosts() {
		return sPosts;
	}
}

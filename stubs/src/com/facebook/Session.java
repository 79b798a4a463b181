/*
 * Stand-in for the Facebook SDK for Android 3.x (com.facebook): sign-in. The session opens at once
 * as if the user had signed in; no account and no network are involved.
 */
package com.facebook;

import android.app.Activity;

/**
 * The signed-in user's session; one is active at a time.
 */
public class Session {

	private static Session sActiveSession;

	private SessionState mState;

	/**
	 * Tells of a change of the session's state.
	 */
	public interface StatusCallback {
		void call(Session pSession, SessionState pState, Exception pException);
	}

	/**
	 * Opens a session, makes it the active one and tells pCallback that it is open.
	 */
	public static Session openActiveSession(Activity pActivity, boolean pAllowLoginUI, StatusCallback pCallback) {
		sActiveSession = new Session();
		sActiveSession.mState = SessionState.OPENED;
		pCallback.call(sActiveSession, sActiveSession.mState, null);
		return sActiveSession;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}
}

/*
 * Stand-in for the Facebook SDK for Android 3.x (com.facebook): the states of a sign-in session.
 */
package com.facebook;

/**
 * State of a {@link Session}.
 */
public enum SessionState {
	OPENED
}

/*
 * Stand-in for the Facebook SDK for Android 3.x (com.facebook): the error a dialog reports.
 */
package com.facebook;

/**
 * An error of the Facebook service.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

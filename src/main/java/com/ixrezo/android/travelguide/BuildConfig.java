package com.ixrezo.android.travelguide;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(
			null == null ? "true" : null); 
}

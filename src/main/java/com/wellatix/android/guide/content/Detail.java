package com.wellatix.android.guide.content;

/**
 * One row of a detail list, as shown through
 * {@link com.wellatix.android.guide.menuadapter.AdAdapterForArrayAdapter}.
 */
public class Detail {
}

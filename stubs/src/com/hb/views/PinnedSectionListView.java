/*
 * Stand-in for com.hb.views.PinnedSectionListView, the package name the code imports: hands on to
 * the served de.halfbit.pinnedsection.PinnedSectionListView (pinned-section-listview 1.0.0),
 * whose nested PinnedSectionListAdapter it inherits.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List view that pins section headers, under the package name the code uses.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

	public PinnedSectionListView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public PinnedSectionListView(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}
}

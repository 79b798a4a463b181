/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): a text view
 * for vertical text. This one lays its text out horizontally, like a plain TextView.
 */
package com.jwetherell.augmented_reality.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView for the AR screen's messages.
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(final Context pContext) {
		super(pContext);
	}
}

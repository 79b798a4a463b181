package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.Vector;

/**
 * Rows of the filter dialog: a name and a check box showing the entry of the shared checked
 * array. A tap on the row flips the entry and the check box together.
 * <p>
 * Widgets needed:<br/><ul>
 * <li>TextView name (id=dialog_filter_entry_text)
 * <li>CheckBox, not clickable itself (id=dialog_filter_entry_checkbox)
 * 
 */
public class DialogFilterAdapter extends ArrayAdapter<String> {

	private final int mResource;
	/** shared with the caller, which reads it when the dialog closes */
	private final boolean[] mChecked;

	public DialogFilterAdapter(Context pContext, int pResource, Vector<String> pNames, boolean[] pChecked) {
		super(pContext, pResource, pNames);
		mResource = pResource;
		mChecked = pChecked;
	}

	@Override
	public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(mResource, pParent, false);
		}
		((TextView) pConvertView.findViewById(R.id.dialog_filter_entry_text)).setText(getItem(pPosition));

		final CheckBox aCheckBox = (CheckBox) pConvertView.findViewById(R.id.dialog_filter_entry_checkbox);
		aCheckBox.setChecked(mChecked[pPosition]);
		pConvertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				mChecked[pPosition] = !mChecked[pPosition];
				aCheckBox.setChecked(mChecked[pPosition]);
			}
		});
		return pConvertView;
	}
}

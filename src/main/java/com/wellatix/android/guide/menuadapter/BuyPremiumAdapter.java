/*
 * Renders a list of option strings, each row with a text and an icon. Exactly one index is styled
 * differently, with the second icon and grey text: index 1 normally, or index 2 when
 * isContainerApp is set. Every other row gets the first icon and white text.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class BuyPremiumAdapter extends ArrayAdapter<String> {
	Context context;
	/**
	 * Decides which row index is greyed out in getView.
	 */
	boolean isContainerApp = false;

	public BuyPremiumAdapter(Context context, int textViewResourceId,
			List<String> objects, boolean isContainerApp) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.isContainerApp = isContainerApp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled. Every branch below sets both icon and text colour, so a reused grey
		// row does not keep its old styling.
		View v = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.buy_premium_dialog_entry, parent,
					false);

		}
		TextView tv = ((TextView) v.findViewById(R.id.buyPremiumTextView));
		tv.setText(getItem(position));

		ImageView wellatixIcon = ((ImageView) v.findViewById(R.id.wellatix_button));

		// Example: with isContainerApp false, position 1 is grey and position 2 is white; with it
		// true, position 2 is grey and position 1 white.
		if (!isContainerApp && position == 1) {
			wellatixIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wellatix_botton_2));
			tv.setTextColor(Color.GRAY);
		} else if (isContainerApp && position == 2) {
			wellatixIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wellatix_botton_2));
			tv.setTextColor(Color.GRAY);
		} else {
			wellatixIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wellatix_botton_1));
			tv.setTextColor(Color.WHITE);
		}

		return v;
	}
}

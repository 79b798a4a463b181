package com.wellatix.android.guide.gttg;

import android.view.View;
import android.widget.EditText;

import com.wellatix.android.guide.R;

/**
 * Loads the hotel data of a booking, chosen by its booking number and zip code, which the user
 * types in (extras tlc.title and tlc.displaycontext); otherwise as {@link DestinationInputActivity}.
 */
public class DestinationDataInputActivity extends DestinationInputActivity {

	/** Shows the booking number and zip code fields, whose button loads the hotel data of the booking. */
	@Override
	protected void initInput() {
		setContentView(R.layout.destination_data_input);
		final EditText aNumber = (EditText) findViewById(R.id.destination_data_input_number);
		final EditText aZip = (EditText) findViewById(R.id.destination_data_input_zip);
		findViewById(R.id.destination_data_input_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				load(null, aNumber.getText().toString().trim(), aZip.getText().toString().trim());
			}
		});
	}
}

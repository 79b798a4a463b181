package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Text input screen: edits the text of extra tlc.edit.text under the title tlc.edit.headline and
 * returns it as extra text with RESULT_OK. Leaving it with back returns nothing.
 */
public class GetTextActivity extends SherlockActivity {

	private EditText mEditText;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.get_text);
		setTitle(getIntent().getStringExtra("tlc.edit.headline"));

		mEditText = (EditText) findViewById(R.id.get_text_edit);
		if (pSavedInstanceState == null) {
			mEditText.setText(getIntent().getStringExtra("tlc.edit.text"));
		}
		findViewById(R.id.get_text_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				Intent aResult = new Intent();
				aResult.putExtra("text", mEditText.getText().toString());
				setResult(RESULT_OK, aResult);
				finish();
			}
		});
	}
}

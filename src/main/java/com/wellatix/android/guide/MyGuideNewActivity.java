package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Creates a new entry of the user's own guide (My Guide): the user picks its category, gives it a
 * picture and a text in {@link MyGuidePictureEditActivity}, and saves it. The entry is appended to
 * the file myguide in the guide's folder, with cat the category's name and file its index in
 * my_guide_categories_array_value, so that it also shows in that category's content.
 */
public class MyGuideNewActivity extends MyGuideItemActivity {

	private static final String TAG = "MyGuideNewActivity";

	/** the content that holds the user's entries */
	private static final String MYGUIDE = "myguide";

	private static final int EDIT_PICTURE = 1;

	private Spinner mCategorySpinner;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		onCreate(pSavedInstanceState, R.layout.myguide_new, R.string.layout_new_my_guide, R.id.myguide_new_headline,
				R.id.myguide_new_picture, R.id.myguide_new_save);
		mCategorySpinner = (Spinner) findViewById(R.id.myguide_new_category);
		ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.my_guide_categories_array,
				android.R.layout.simple_spinner_item);
		aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategorySpinner.setAdapter(aAdapter);
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.myguide_new_picture) {
			Intent aIntent = new Intent(this, MyGuidePictureEditActivity.class);
			aIntent.putExtra("tlc.travelitem", aTravelItem);
			startActivityForResult(aIntent, EDIT_PICTURE);
		} else if (pView.getId() == R.id.myguide_new_save) {
			saveEntry();
		}
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pRequestCode == EDIT_PICTURE && pResultCode == RESULT_OK) {
			aTravelItem = (TravelItem) pData.getSerializableExtra("tlc.travelitem");
			showItem();
		}
	}

	/**
	 * Appends the entry to the user's entries and closes the screen; an entry without a text is not
	 * saved.
	 */
	private void saveEntry() {
		if (aTravelItem.getHeadline() == null || aTravelItem.getHeadline().trim().length() == 0) {
			Toast.makeText(this, R.string.myguide_new_no_text, Toast.LENGTH_SHORT).show();
			return;
		}
		int aCategory = mCategorySpinner.getSelectedItemPosition();
		aTravelItem.setCat(getResources().getStringArray(R.array.my_guide_categories_array)[aCategory]);
		aTravelItem.setFile(String.valueOf(aCategory));
		try {
			TravelContent aEntries = TravelContentRepository.readContent(this, MYGUIDE);
			aEntries.getTravelItems().add(aTravelItem);
			TravelContentRepository.writeContent(this, MYGUIDE, aEntries);
			Log.d(TAG, "saved " + aTravelItem.getHeadline() + " in category " + aCategory);
			finish();
		} catch (Exception ex) {
			Log.e(TAG, "failed to save the entry", ex);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}
}

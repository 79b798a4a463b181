package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose among the pictures of all own comments (content user_images) the ones to
 * publish at once. Each row names the comment, the picture's text and its send status; the
 * pictures not sent yet are chosen at first, sent ones cannot be chosen. Publish hands the chosen
 * picture names to {@link PublishCommentActivity} as extra ALLIMAGES.
 */
public class PublishAllCommentsDetailActivity extends SherlockActivity implements View.OnClickListener {

	private static final String TAG = "PublishAllComments";

	private ListView mListView;
	/** the pictures of the rows */
	private final List<TravelItem> mImages = new ArrayList<TravelItem>();

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.publish_all_comments);
		setTitle(R.string.comments_publish_all);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mListView = (ListView) findViewById(R.id.publish_all_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.publish_all_send).setOnClickListener(this);
	}

	/**
	 * Reads the pictures again, so the rows show what was sent meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mImages.clear();
		List<String> aRows = new ArrayList<String>();
		try {
			for (TravelItem aComment : TravelContentRepository.readContent(this, "user_images").getTravelItems()) {
				for (TravelItem aImage : ImpressionOverviewActivity.createImages(this, getResources(), aComment.getSlideshow(),
						getPackageName())) {
					mImages.add(aImage);
					aRows.add(aComment.getHeadline() + ": " + aImage.getHeadline() + "\n"
							+ (aImage.getVmarketlink() != null ? aImage.getVmarketlink() : getString(R.string.comments_not_sent)));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "failed to read the comments", ex);
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, aRows) {
			@Override
			public boolean isEnabled(int pPosition) {
				return mImages.get(pPosition).getVmarketlink() == null;
			}
		});
		for (int i = 0; i < mImages.size(); i++) {
			mListView.setItemChecked(i, mImages.get(i).getVmarketlink() == null);
		}
	}

	@Override
	public void onClick(View pView) {
		ArrayList<String> aChosen = new ArrayList<String>();
		for (int i = 0; i < mImages.size(); i++) {
			if (mListView.isItemChecked(i)) {
				aChosen.add(mImages.get(i).getImage());
			}
		}
		Intent aIntent = new Intent(this, PublishCommentActivity.class);
		aIntent.putStringArrayListExtra("ALLIMAGES", aChosen);
		startActivity(aIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}

/*
 * Fills the comment detail layout from the TravelItem passed in the intent. A picture is shown
 * only when the comment names one. The bundled bitmap is tried first; otherwise an ImageReceiver
 * fetches the file from the comments URL and reports back through the ImageReceivedCallback
 * methods below. The rating bar and picture start hidden and are made visible only when their
 * field is set.
 */
package com.wellatix.android.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Detail of one comment (extras tlc.travelitem and tlc.title): its picture, author, date, rating,
 * headline and text. The picture &lt;image&gt;.jpg is the guide's file (the user's own comments)
 * or else the download from the comments server.
 */
public class TravelCommentDetailActivity extends SherlockActivity implements ImageReceivedCallback {

	private static final String TAG = "TravelCommentDetail";

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.travel_comment_detail);
		// The intent must carry the comment; without it the first field read fails.
		TravelItem aComment = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		setTitle(getIntent().getStringExtra("tlc.title"));
		// a dialog theme has no action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		if (aComment.getImage() != null) {
			ImageView aImageView = (ImageView) findViewById(R.id.comment_detail_image);
			// A local file of that name takes priority, so no download starts for it.
			Bitmap aBitmap = ResourceLoader.getBitmap(aComment.getImage() + ".jpg", this);
			if (aBitmap != null) {
				aImageView.setImageBitmap(aBitmap);
			} else {
				// The receiver gets the target view and this activity as callback, so the picture
				// arrives later through onImageReceived, or a failure through onConnectionError.
				new ImageReceiver(ImageReceiver.COMMENTS_URL + aComment.getImage() + ".jpg", this, aImageView, this);
			}
			aImageView.setVisibility(View.VISIBLE);
		}

		String aAuthorDate = aComment.getAuthor();
		if (aComment.getEventdate() != null) {
			// Author "A" with date "D" gives "A | D", a date alone gives "D", and neither leaves
			// the text empty.
			aAuthorDate = aAuthorDate == null ? aComment.getEventdate() : aAuthorDate + " | " + aComment.getEventdate();
		}
		((TextView) findViewById(R.id.comment_detail_author_date)).setText(aAuthorDate);
		if (aComment.getRate() != null) {
			RatingBar aRatingBar = (RatingBar) findViewById(R.id.comment_detail_rating);
			// The rate text is read as a float, so "3.5" fills three and a half stars.
			aRatingBar.setRating(Float.parseFloat(aComment.getRate()));
			aRatingBar.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.comment_detail_headline)).setText(aComment.getHeadline());
		((TextView) findViewById(R.id.comment_detail_description)).setText(aComment.getDescription());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		// The displayer runs on the UI thread, since it updates a view.
		runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		// On failure the image view stays visible but shows no picture.
		Log.d(TAG, "picture could not be loaded: " + pException);
	}
}

/*
 * Shows TravelItem comments as rows with a thumbnail, an author/date line, a headline and a
 * description; the rating-bar stub stays hidden. Tapping a row opens a detail screen, which is a
 * dialog-style class on tablets and an activity otherwise, with the item and its headline as
 * extras. Thumbnails are first looked up locally as "tn_<image>.jpg". When that lookup fails, an
 * ImageReceiver built with the shared callback and the row's ImageView takes over.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.List;

public class MenuCommentsAdapter extends ArrayAdapter<TravelItem> implements
		Serializable {
	/**
	 * Handed to every ImageReceiver this adapter creates, together with the target ImageView.
	 */
	protected ImageReceivedCallback imageRenderCallback;

	/**
	 * Creates a new instance of {@link MenuCommentsAdapter}.
	 * 
	 * @param pContext
	 *            the application context
	 * @param pTextViewResourceId
	 *            the identifier for the text view using to display the data
	 * @param pObjects
	 *            the list of displayed data
	 */
	public MenuCommentsAdapter(Context pContext, int pTextViewResourceId,
			java.util.List<TravelItem> pObjects,
			ImageReceivedCallback imageRenderCallback) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View aConvertView = pConvertView;
		if (aConvertView == null) {
			aConvertView = mInflater.inflate(R.layout.comment_adapter, pParent,
					false);
		}

		final TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) aConvertView
				.findViewById(R.id.menu_comment_image);
		
		// A null result leaves the ImageView unchanged, so a recycled row keeps its previous image
		// until something else sets it.
		Bitmap bm = findImageResource(aTravelItem, aImageView);
		if (bm != null) {
			aImageView.setImageBitmap(bm);
		}

		TextView aDateTextView = (TextView) aConvertView
				.findViewById(R.id.comment_author_date);
		// Example: author A and event date D give "Von A | D"; without an author only D is shown.
		String aAuthorDate = aTravelItem.getEventdate();
		if (aTravelItem.getAuthor()!=null){
			aAuthorDate = "Von "+ aTravelItem.getAuthor() + " | " + aAuthorDate;
		}
		aDateTextView.setText(aAuthorDate);

		TextView aHeadlineTextView = (TextView) aConvertView
				.findViewById(R.id.comment_headline);
		aHeadlineTextView.setText(aTravelItem.getHeadline());
		TextView aDescriptionTextView = (TextView) aConvertView
				.findViewById(R.id.comment_description);
		aDescriptionTextView.setText(aTravelItem.getDescription());

		View aLineView = aConvertView.findViewById(R.id.comment_line);

		ViewStub aViewStub = (ViewStub) aConvertView
				.findViewById(R.id.ratingBarStubAdapter);
		// Hidden on every bind, so comment rows never show a rating bar.
		aViewStub.setVisibility(View.GONE);

		// The listener is replaced on each bind, so it always captures the item of the row's
		// current position.
		aConvertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aIntent = new Intent(getContext(),
						TravelCommentDetailActivity.class);
				// The tablet check picks the target class; the intent built above is discarded on
				// tablets.
				if (TabletHelper.isTablet(getContext())) {
					aIntent = new Intent(getContext(),
							TravelCommentDetailDialogTablet.class);
				}
				// The item is passed whole as an extra, which relies on TravelItem being
				// Serializable or Parcelable.
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				getContext().startActivity(aIntent);

			}
		});

		return aConvertView;
	}

	/**
	 * Returns the locally loaded thumbnail, or null when the item has no image name or the file is
	 * not available locally. In the latter case a background fetch into pImageView is also
	 * started.
	 */
	protected Bitmap findImageResource(TravelItem pTravelItem,
			ImageView pImageView) {

		if (pTravelItem.getImage() != null) {
			Bitmap bm = ResourceLoader.getBitmap("tn_" + pTravelItem.getImage()
					+ ".jpg", getContext());
			// The receiver is not kept; creating it is the only step taken here.
			if (bm == null) {
				// not available locally, load it in the background
				ImageReceiver imageReceiver = new ImageReceiver(
						ImageReceiver.COMMENTS_URL + "tn_"
								+ pTravelItem.getImage() + ".jpg",
						imageRenderCallback, pImageView, super.getContext());
			}
			return bm;
		}

		return null;
	}

}

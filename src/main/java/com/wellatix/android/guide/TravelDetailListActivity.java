/*
 * Builds a DisplayContext from the passed travel item and loads its content on the UI thread
 * during onCreate. The intro item, if any, becomes the header through HeaderHelper. All items fill
 * a read-only list, where each row shows headline, description and image. The map footer is set up
 * for the same context, so it reflects the whole content rather than one item.
 */
package com.wellatix.android.guide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.TravelDetailHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Detail list screen (screen type detaillistscreen, extras tlc.title and tlc.travelitem): the
 * intro of the item's content as header, then every item of the content in detail form, with its
 * headline, image and description.
 */
public class TravelDetailListActivity extends ImageActivity {

	private static final String TAG = "TravelDetailListActivity";

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.main);
		setTitle(getIntent().getStringExtra("tlc.title"));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The context is built around the passed item; loadContent then reads the items that this
		// item points to.
		DisplayContext aDisplayContext = new DisplayContext((TravelItem) getIntent().getSerializableExtra("tlc.travelitem"));
		List<TravelItem> aTravelItems = null;
		// A failed load is logged and leaves aTravelItems null. No adapter is set then, but the
		// header and footer are still built.
		try {
			aDisplayContext.loadContent(this);
			aTravelItems = aDisplayContext.getAllItems();
		} catch (Exception ex) {
			Log.e(TAG, "failed to load content", ex);
		}
		if (aDisplayContext.isIntroItemAvailable()) {
			new HeaderHelper(this).setupHeader(aDisplayContext.getIntroItem());
		}
		if (aTravelItems != null) {
			setListAdapter(new DetailAdapter(aTravelItems));
		}

		// The footer stub is inflated as the map footer titled with the screen title; FooterHelper
		// decides about its map button from the whole context.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(getTitle());
		FooterHelper.adaptMap(this, aView, aDisplayContext);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	/**
	 * One row per item, in the order of the content.
	 */
	private class DetailAdapter extends ArrayAdapter<TravelItem> {

		DetailAdapter(List<TravelItem> pTravelItems) {
			super(TravelDetailListActivity.this, R.layout.travel_detail_list_row, pTravelItems);
		}

		@Override
		public boolean isEnabled(int pPosition) {
			// Rows cannot be selected or tapped, so the list only displays content.
			return false;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// Recycled rows keep their old contents, so each field below is set again on every
			// call.
			View aRow = pConvertView != null ? pConvertView
					: LayoutInflater.from(getContext()).inflate(R.layout.travel_detail_list_row, pParent, false);
			TravelItem aTravelItem = getItem(pPosition);
			((TextView) aRow.findViewById(R.id.travel_detail_list_headline)).setText(aTravelItem.getHeadline());

			TextView aDescription = (TextView) aRow.findViewById(R.id.travel_detail_list_description);
			aDescription.setText(aTravelItem.getDescription());
			// A null description hides its view, so no blank gap is left.
			aDescription.setVisibility(aTravelItem.getDescription() != null ? View.VISIBLE : View.GONE);

			ImageView aImageView = (ImageView) aRow.findViewById(R.id.travel_detail_list_image);
			// The image is hidden first so a recycled row does not show the previous item's
			// picture; it is only looked up when the item names an image.
			aImageView.setVisibility(View.GONE);
			if (aTravelItem.getImage() != null) {
				TravelDetailHelper.showImage(TravelDetailListActivity.this, aImageView, aTravelItem.getImage(),
						TravelDetailListActivity.this, true);
			}
			return aRow;
		}
	}
}

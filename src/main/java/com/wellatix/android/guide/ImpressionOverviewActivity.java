package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;

/**
 * Picture gallery or slideshow of a travel item (extra tlc.travelitem; without it, of the guide's
 * main item): the pictures of its slideshow as a grid of thumbnails, or, for screen type
 * menu_screen_slideshow, one at a time in a gallery. A tap shows the picture full screen.
 */
public class ImpressionOverviewActivity extends SherlockActivity implements ImageReceivedCallback,
		AdapterView.OnItemClickListener {

	private static final String TAG = "ImpressionOverview";

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		if (aTravelItem != null) {
			setTitle(aTravelItem.getHeadline());
		} else {
			aTravelItem = readMainItem();
			setTitle(R.string.m_desc_impressions);
		}
		ArrayList<TravelItem> aImages = createImages(this, getResources(), aTravelItem.getSlideshow(), getPackageName());

		if (ScreenType.menu_screen_slideshow.name().equals(aTravelItem.getScreentype())) {
			setContentView(R.layout.impression_gallery);
			DisplayMetrics aMetrics = getResources().getDisplayMetrics();
			Gallery aGallery = (Gallery) findViewById(R.id.impression_gallery);
			aGallery.setAdapter(new ImpressionAdapter(this, aImages, R.layout.impression_gallery_item, this,
					getResources(), aMetrics.widthPixels, aMetrics.heightPixels, true));
			aGallery.setOnItemClickListener(this);
		} else {
			setContentView(R.layout.impression_grid);
			int aSize = getResources().getDimensionPixelSize(R.dimen.impression_thumbnail);
			GridView aGrid = (GridView) findViewById(R.id.impression_grid);
			aGrid.setAdapter(new ImpressionAdapter(this, aImages, R.layout.impression_grid_item, this, getResources(),
					aSize, aSize, false));
			aGrid.setOnItemClickListener(this);
		}
	}

	/**
	 * The guide's main item, the first of its content main; an empty item when it cannot be read.
	 */
	private TravelItem readMainItem() {
		try {
			return TravelContentRepository.readContent(this, "main").getTravelItems().get(0);
		} catch (Exception ex) {
			Log.d(TAG, "no main item: " + ex);
			return new TravelItem();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
		TravelItem aImage = (TravelItem) pParent.getItemAtPosition(pPosition);
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", getResources().getIdentifier(aImage.getImage(), "drawable", getPackageName()));
		aIntent.putExtra("ImageName", aImage.getImage());
		startActivity(aIntent);
	}

	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.d(TAG, "picture could not be loaded: " + pException);
	}

	/**
	 * Builds one item per picture of the slideshow pSlideshow: the items of the content of that
	 * name, each with it as source file. None when the content cannot be read.
	 */
	public static ArrayList<TravelItem> createImages(Context pContext, Resources pResources,
			String pSlideshow, String pPackageName) {
		ArrayList<TravelItem> aImages = new ArrayList<TravelItem>();
		try {
			aImages.addAll(TravelContentRepository.readContent(pContext, pSlideshow).getTravelItems());
		} catch (Exception ex) {
			Log.d(TAG, "no slideshow " + pSlideshow + ": " + ex);
		}
		return aImages;
	}
}

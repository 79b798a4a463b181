package com.wellatix.android.guide.map;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.R;

/**
 * Itemized overlay on a Google map that shows a balloon with the title and snippet of a tapped
 * item above its marker; a tap on the balloon is passed to onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	protected final MapController mc;
	private final MapView mMapView;
	private View mBalloonView;
	private int mBalloonBottomOffset;
	private int mTappedIndex;

	public BalloonItemizedOverlay(final Drawable pDefaultMarker, final MapView pMapView) {
		super(pDefaultMarker);
		mMapView = pMapView;
		mc = pMapView.getController();
	}

	/**
	 * Raises the balloon by the given number of pixels above the item's point, e.g. by the marker
	 * height.
	 */
	public void setBalloonBottomOffset(final int pPixels) {
		mBalloonBottomOffset = pPixels;
	}

	/**
	 * Called when the balloon of the item at pIndex is tapped.
	 */
	protected boolean onBalloonTap(final int pIndex) {
		return false;
	}

	@Override
	protected boolean onTap(final int pIndex) {
		mTappedIndex = pIndex;
		final Item aItem = getItem(pIndex);
		if (mBalloonView == null) {
			mBalloonView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_map_overlay, mMapView, false);
			mBalloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View pView) {
					onBalloonTap(mTappedIndex);
				}
			});
		}
		((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(aItem.getTitle());
		((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(aItem.getSnippet());

		final MapView.LayoutParams aParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, aItem.getPoint(), 0, -mBalloonBottomOffset, MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.removeView(mBalloonView);
		mMapView.addView(mBalloonView, aParams);
		mBalloonView.setVisibility(View.VISIBLE);
		mc.animateTo(aItem.getPoint());
		return true;
	}
}

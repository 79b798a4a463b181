package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Itemized overlay on an osmdroid map that shows a balloon with the title and snippet of a tapped
 * item above its marker; a tap on the balloon is passed to onBalloonTap.
 */
public class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

	protected final MapController mc;
	private final Context mContext;
	private final MapView mMapView;
	private View mBalloonView;
	private int mBalloonBottomOffset;
	private int mTappedIndex;

	public BalloonItemizedOverlay(final Context pContext, final Drawable pDefaultMarker, final MapView pMapView,
			final ResourceProxy pResourceProxy) {
		// ItemizedIconOverlay passes taps on to its helpers only when it has a gesture listener;
		// the helpers below handle them, so the listener itself does nothing.
		super(new ArrayList<Item>(), pDefaultMarker, new OnItemGestureListener<Item>() {
			@Override
			public boolean onItemSingleTapUp(final int pIndex, final Item pItem) {
				return false;
			}

			@Override
			public boolean onItemLongPress(final int pIndex, final Item pItem) {
				return false;
			}
		}, pResourceProxy);
		mContext = pContext;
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

	public void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when the balloon of the item at pIndex is tapped.
	 */
	protected boolean onBalloonTap(final int pIndex) {
		return false;
	}

	@Override
	protected boolean onSingleTapUpHelper(final int pIndex, final Item pItem, final MapView pMapView) {
		mTappedIndex = pIndex;
		if (mBalloonView == null) {
			mBalloonView = LayoutInflater.from(mContext).inflate(R.layout.balloon_map_overlay, mMapView, false);
			mBalloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View pView) {
					onBalloonTap(mTappedIndex);
				}
			});
		}
		((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(pItem.getTitle());
		((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(pItem.getSnippet());

		final MapView.LayoutParams aParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, pItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, -mBalloonBottomOffset);
		mMapView.removeView(mBalloonView);
		mMapView.addView(mBalloonView, aParams);
		mBalloonView.setVisibility(View.VISIBLE);
		mc.animateTo(pItem.getPoint());
		return true;
	}

	@Override
	protected boolean onLongPressHelper(final int pIndex, final Item pItem) {
		return false;
	}
}

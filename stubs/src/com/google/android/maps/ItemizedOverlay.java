/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay of items that
 * keeps the items and finds the one under a tap. It draws no markers.
 */
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of items built by the subclass through size() and createItem(int) when it calls
 * populate(). A tap on an item's marker calls onTap(int) with the item's index.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(final Drawable pDefaultMarker) {
		mDefaultMarker = pDefaultMarker;
	}

	/**
	 * Sets the bounds of pMarker so that its bottom centre lies on the item's point, and returns
	 * it.
	 */
	protected static Drawable boundCenterBottom(final Drawable pMarker) {
		final int aWidth = pMarker.getIntrinsicWidth();
		final int aHeight = pMarker.getIntrinsicHeight();
		pMarker.setBounds(-aWidth / 2, -aHeight, aWidth - aWidth / 2, 0);
		return pMarker;
	}

	/**
	 * Builds the items anew from size() and createItem(int).
	 */
	protected final void populate() {
		mItems.clear();
		final int aSize = size();
		for (int i = 0; i < aSize; i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int pIndex);

	public abstract int size();

	/**
	 * The item built for pIndex by the last populate().
	 */
	public final Item getItem(final int pIndex) {
		return mItems.get(pIndex);
	}

	/**
	 * Called when the item at pIndex is tapped; returns true when the tap is handled.
	 */
	protected boolean onTap(final int pIndex) {
		return false;
	}

	/**
	 * Finds the topmost item whose marker bounds, placed at the item's point, hold the tapped
	 * pixel, and hands its index to onTap(int).
	 */
	@Override
	public boolean onTap(final GeoPoint pPoint, final MapView pMapView) {
		final Projection aProjection = pMapView.getProjection();
		final Point aTap = aProjection.toPixels(pPoint, null);
		final Point aItemPixel = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			final Item aItem = mItems.get(i);
			Drawable aMarker = aItem.getMarker(0);
			if (aMarker == null) {
				aMarker = mDefaultMarker;
			}
			if (aMarker == null) {
				continue;
			}
			aProjection.toPixels(aItem.getPoint(), aItemPixel);
			final Rect aBounds = new Rect(aMarker.getBounds());
			aBounds.offset(aItemPixel.x, aItemPixel.y);
			if (aBounds.contains(aTap.x, aTap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}

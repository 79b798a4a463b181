/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): keeps centre, zoom and
 * overlays, lays out child views at their points, lets the overlays draw and passes taps to them.
 * Draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Map view with a centre, a zoom level (1 to 21, Web Mercator with 256-pixel tiles) and a list of
 * overlays. Children added with MapView.LayoutParams are placed at their geographical point.
 */
public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;
	private boolean mBuiltInZoomControls;
	/**
	 * Span (microdegrees, latitude then longitude) asked for before the view had a size; applied
	 * at the next layout.
	 */
	private int[] mPendingSpan;
	private float mDownX;
	private float mDownY;

	public MapView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mController = new MapController(this);
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * The overlays, bottom first; the list may be changed directly.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Records whether the built-in zoom controls are wanted; none are shown.
	 */
	public void setBuiltInZoomControls(final boolean pOn) {
		mBuiltInZoomControls = pOn;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/**
	 * Projection for the current centre, zoom and size.
	 */
	public Projection getProjection() {
		final double aWorld = worldSize(mZoom);
		final double aCenterX = worldX(mCenter, aWorld);
		final double aCenterY = worldY(mCenter, aWorld);
		final int aHalfWidth = getWidth() / 2;
		final int aHalfHeight = getHeight() / 2;
		return new Projection() {
			@Override
			public Point toPixels(final GeoPoint pIn, final Point pOut) {
				final Point aOut = pOut != null ? pOut : new Point();
				aOut.x = (int) Math.round(worldX(pIn, aWorld) - aCenterX + aHalfWidth);
				aOut.y = (int) Math.round(worldY(pIn, aWorld) - aCenterY + aHalfHeight);
				return aOut;
			}

			@Override
			public GeoPoint fromPixels(final int pX, final int pY) {
				final double aX = aCenterX + pX - aHalfWidth;
				final double aY = aCenterY + pY - aHalfHeight;
				final double aLon = aX / aWorld * 360.0 - 180.0;
				final double aLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * aY / aWorld))));
				return new GeoPoint((int) Math.round(aLat * 1E6), (int) Math.round(aLon * 1E6));
			}
		};
	}

	void setCenter(final GeoPoint pCenter) {
		mCenter = pCenter;
		requestLayout();
		invalidate();
	}

	int setZoom(final int pZoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, pZoom));
		requestLayout();
		invalidate();
		return mZoom;
	}

	/**
	 * Sets the largest zoom at which the span fits the view. Latitude is taken as linear, which is
	 * close enough for the small spans of a city.
	 */
	void zoomToSpan(final int pLatSpanE6, final int pLonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			mPendingSpan = new int[] { pLatSpanE6, pLonSpanE6 };
			return;
		}
		mPendingSpan = null;
		final int aLonZoom = zoomFor(getWidth(), 360E6, pLonSpanE6);
		final int aLatZoom = zoomFor(getHeight(), 180E6, pLatSpanE6);
		setZoom(Math.min(aLonZoom, aLatZoom));
	}

	private static int zoomFor(final int pPixels, final double pWorldE6, final int pSpanE6) {
		if (pSpanE6 <= 0) {
			return MAX_ZOOM;
		}
		return (int) Math.floor(Math.log(pPixels * pWorldE6 / ((double) TILE_SIZE * pSpanE6)) / Math.log(2));
	}

	private static double worldSize(final int pZoom) {
		return TILE_SIZE * Math.pow(2, pZoom);
	}

	private static double worldX(final GeoPoint pPoint, final double pWorld) {
		return (pPoint.getLongitudeE6() / 1E6 + 180.0) / 360.0 * pWorld;
	}

	private static double worldY(final GeoPoint pPoint, final double pWorld) {
		final double aLat = Math.toRadians(pPoint.getLatitudeE6() / 1E6);
		return (1.0 - Math.log(Math.tan(aLat) + 1.0 / Math.cos(aLat)) / Math.PI) / 2.0 * pWorld;
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		measureChildren(pWidthMeasureSpec, pHeightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), pWidthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), pHeightMeasureSpec));
	}

	@Override
	protected void onLayout(final boolean pChanged, final int pLeft, final int pTop, final int pRight, final int pBottom) {
		if (mPendingSpan != null) {
			zoomToSpan(mPendingSpan[0], mPendingSpan[1]);
		}
		final Projection aProjection = getProjection();
		final Point aPixel = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			final View aChild = getChildAt(i);
			if (aChild.getVisibility() == GONE) {
				continue;
			}
			final int aWidth = aChild.getMeasuredWidth();
			final int aHeight = aChild.getMeasuredHeight();
			int aLeft = 0;
			int aTop = 0;
			if (aChild.getLayoutParams() instanceof LayoutParams) {
				final LayoutParams aParams = (LayoutParams) aChild.getLayoutParams();
				aPixel.set(0, 0);
				if (aParams.point != null) {
					aProjection.toPixels(aParams.point, aPixel);
				}
				aLeft = aPixel.x + aParams.x;
				aTop = aPixel.y + aParams.y;
				switch (aParams.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					aLeft -= aWidth / 2;
					break;
				case Gravity.RIGHT:
					aLeft -= aWidth;
					break;
				}
				switch (aParams.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					aTop -= aHeight / 2;
					break;
				case Gravity.BOTTOM:
					aTop -= aHeight;
					break;
				}
			}
			aChild.layout(aLeft, aTop, aLeft + aWidth, aTop + aHeight);
		}
	}

	/**
	 * The overlays draw first, bottom first: all of them in a shadow pass, then all in a normal
	 * pass. Child views (such as balloons) are drawn over them.
	 */
	@Override
	protected void dispatchDraw(final Canvas pCanvas) {
		final List<Overlay> aOverlays = new ArrayList<Overlay>(mOverlays);
		for (Overlay aOverlay : aOverlays) {
			aOverlay.draw(pCanvas, this, true);
		}
		for (Overlay aOverlay : aOverlays) {
			aOverlay.draw(pCanvas, this, false);
		}
		super.dispatchDraw(pCanvas);
	}

	/**
	 * A tap (a touch that does not move beyond the touch slop) goes to the overlays, topmost
	 * first, until one consumes it.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		switch (pEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = pEvent.getX();
			mDownY = pEvent.getY();
			break;
		case MotionEvent.ACTION_UP:
			final int aSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(pEvent.getX() - mDownX) <= aSlop && Math.abs(pEvent.getY() - mDownY) <= aSlop) {
				final GeoPoint aPoint = getProjection().fromPixels((int) pEvent.getX(), (int) pEvent.getY());
				final List<Overlay> aOverlays = new ArrayList<Overlay>(mOverlays);
				for (int i = aOverlays.size() - 1; i >= 0; i--) {
					if (aOverlays.get(i).onTap(aPoint, this)) {
						break;
					}
				}
				performClick();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Places a child at a geographical point, moved by (x, y) pixels; alignment tells which part
	 * of the child lies on the point.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(final int pWidth, final int pHeight, final GeoPoint pPoint, final int pX, final int pY,
				final int pAlignment) {
			super(pWidth, pHeight);
			point = pPoint;
			x = pX;
			y = pY;
			alignment = pAlignment;
		}
	}
}

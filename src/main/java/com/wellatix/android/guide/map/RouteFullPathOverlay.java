package com.wellatix.android.guide.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.wellatix.android.guide.R;

import java.util.List;

/**
 * Google map overlay for a whole route given as a list of points: a line in the path colour
 * through the points, in order.
 */
public class RouteFullPathOverlay extends Overlay {

	/** line width in density-independent pixels */
	private static final float LINE_WIDTH_DP = 4f;

	private final List<GeoPoint> mPoints;

	public RouteFullPathOverlay(final List<GeoPoint> pPoints) {
		mPoints = pPoints;
	}

	/**
	 * Draws the line through the points as the map's projection places them now; a route of
	 * fewer than two points draws nothing.
	 */
	@Override
	public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
		if (pShadow || mPoints.size() < 2) {
			return;
		}
		final Projection aProjection = pMapView.getProjection();
		final Point aPixel = new Point();
		final Path aPath = new Path();
		for (int i = 0; i < mPoints.size(); i++) {
			aProjection.toPixels(mPoints.get(i), aPixel);
			if (i == 0) {
				aPath.moveTo(aPixel.x, aPixel.y);
			} else {
				aPath.lineTo(aPixel.x, aPixel.y);
			}
		}
		final Paint aPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		aPaint.setColor(pMapView.getResources().getColor(R.color.path_color));
		aPaint.setStyle(Paint.Style.STROKE);
		aPaint.setStrokeWidth(LINE_WIDTH_DP * pMapView.getResources().getDisplayMetrics().density);
		aPaint.setStrokeJoin(Paint.Join.ROUND);
		aPaint.setStrokeCap(Paint.Cap.ROUND);
		pCanvas.drawPath(aPath, aPaint);
	}
}

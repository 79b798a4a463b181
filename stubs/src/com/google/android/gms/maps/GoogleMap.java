/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): keeps the markers, the
 * camera, the settings and the listeners of a map, and shows an info window in the map's view.
 * Draws no map and no markers.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map bound to the view of a SupportMapFragment. Camera changes apply at once (Web Mercator
 * zoom levels 2 to 21 with 256 dp tiles); an animation's callback is told it finished.
 */
public final class GoogleMap {

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final FrameLayout mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = MIN_ZOOM;
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private View mInfoWindow;

	GoogleMap(final FrameLayout pView) {
		mView = pView;
	}

	public void setMyLocationEnabled(final boolean pEnabled) {
		mMyLocationEnabled = pEnabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(final InfoWindowAdapter pAdapter) {
		mInfoWindowAdapter = pAdapter;
	}

	public void setOnInfoWindowClickListener(final OnInfoWindowClickListener pListener) {
		mOnInfoWindowClickListener = pListener;
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener pListener) {
		mOnMarkerClickListener = pListener;
	}

	/**
	 * Adds a marker made from pOptions and returns it.
	 */
	public Marker addMarker(final MarkerOptions pOptions) {
		final Marker[] aHolder = new Marker[1];
		aHolder[0] = new Marker(pOptions, new Runnable() {
			@Override
			public void run() {
				showInfoWindow(aHolder[0]);
			}
		});
		mMarkers.add(aHolder[0]);
		return aHolder[0];
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(mTarget, mZoom);
	}

	public void moveCamera(final CameraUpdate pUpdate) {
		apply(pUpdate);
	}

	public void animateCamera(final CameraUpdate pUpdate) {
		apply(pUpdate);
	}

	/**
	 * Applies pUpdate at once and tells pCallback, if any, that it finished.
	 */
	public void animateCamera(final CameraUpdate pUpdate, final int pDurationMs, final CancelableCallback pCallback) {
		apply(pUpdate);
		if (pCallback != null) {
			pCallback.onFinish();
		}
	}

	private void apply(final CameraUpdate pUpdate) {
		if (pUpdate.mBounds == null) {
			mTarget = pUpdate.mTarget;
			if (!Float.isNaN(pUpdate.mZoom)) {
				mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, pUpdate.mZoom));
			}
			return;
		}
		if (mView.getWidth() == 0 || mView.getHeight() == 0) {
			throw new IllegalStateException("the map view has no size yet; fit the bounds after its layout");
		}
		mTarget = pUpdate.mBounds.getCenter();
		mZoom = zoomToFit(pUpdate.mBounds, mView.getWidth() - 2 * pUpdate.mPadding,
				mView.getHeight() - 2 * pUpdate.mPadding);
	}

	/**
	 * Largest zoom at which pBounds fits pWidth x pHeight pixels.
	 */
	private float zoomToFit(final LatLngBounds pBounds, final int pWidth, final int pHeight) {
		if (pWidth <= 0 || pHeight <= 0) {
			return MIN_ZOOM;
		}
		final float aDensity = mView.getResources().getDisplayMetrics().density;
		double aLonFraction = (pBounds.northeast.longitude - pBounds.southwest.longitude) / 360.0;
		if (aLonFraction < 0) {
			aLonFraction += 1.0;
		}
		final double aLatFraction = mercatorY(pBounds.southwest.latitude) - mercatorY(pBounds.northeast.latitude);
		double aZoom = MAX_ZOOM;
		if (aLonFraction > 0) {
			aZoom = Math.min(aZoom, log2(pWidth / aDensity / 256.0 / aLonFraction));
		}
		if (aLatFraction > 0) {
			aZoom = Math.min(aZoom, log2(pHeight / aDensity / 256.0 / aLatFraction));
		}
		return (float) Math.max(MIN_ZOOM, aZoom);
	}

	/**
	 * Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom.
	 */
	private static double mercatorY(final double pLatitude) {
		final double aLat = Math.toRadians(pLatitude);
		return (1.0 - Math.log(Math.tan(aLat) + 1.0 / Math.cos(aLat)) / Math.PI) / 2.0;
	}

	private static double log2(final double pValue) {
		return Math.log(pValue) / Math.log(2);
	}

	/**
	 * Puts the info window of pMarker into the map's view, replacing the one shown before. Its
	 * view comes from the adapter (getInfoWindow, else getInfoContents), else it is the title.
	 */
	private void showInfoWindow(final Marker pMarker) {
		View aWindow = null;
		if (mInfoWindowAdapter != null) {
			aWindow = mInfoWindowAdapter.getInfoWindow(pMarker);
			if (aWindow == null) {
				aWindow = mInfoWindowAdapter.getInfoContents(pMarker);
			}
		}
		if (aWindow == null) {
			final TextView aTitle = new TextView(mView.getContext());
			aTitle.setText(pMarker.getTitle());
			aWindow = aTitle;
		}
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow);
		}
		aWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View pView) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(pMarker);
				}
			}
		});
		mInfoWindow = aWindow;
		mView.addView(aWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Makes the views of info windows.
	 */
	public interface InfoWindowAdapter {

		/**
		 * The whole info window, or null to use getInfoContents.
		 */
		View getInfoWindow(Marker pMarker);

		/**
		 * The contents of a default info window, or null for the default.
		 */
		View getInfoContents(Marker pMarker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker pMarker);
	}

	public interface OnMarkerClickListener {

		/**
		 * Returns true when the click is consumed.
		 */
		boolean onMarkerClick(Marker pMarker);
	}

	/**
	 * Told when a camera animation ends.
	 */
	public interface CancelableCallback {

		void onFinish();

		void onCancel();
	}
}

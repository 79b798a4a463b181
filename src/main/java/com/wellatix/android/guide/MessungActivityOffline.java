package com.wellatix.android.guide;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Distance measuring screen on the offline (osmdroid) map. The first tap on the map sets the start
 * and the second the end of a straight line, whose length is shown above the map; the next tap
 * starts a new measurement. The map opens at the guide's position (raw resource lage), with the
 * tiles the other offline map screens use: the downloaded tiles in the zoom range of the isOffmap
 * content, else the Mapsforge map file.
 */
public class MessungActivityOffline extends OpenStreetMapActivity {

	private static final String TAG = "MessungActivityOffline";

	private TmMapView mMapView;
	private RoutePathOverlay mLine;
	private TextView mDistanceText;
	/**
	 * Start of the measurement while its end is still to be tapped, else null.
	 */
	private GeoPoint mStart;
	private int mMinZoom = 10;
	private int mMaxZoom = 17;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setTitle(R.string.m_desc_distance);
		setContentView(R.layout.map_distance_off);
		mDistanceText = (TextView) findViewById(R.id.distance_text);
		initMap();
		showGuidePosition();
	}

	void initMap() {
		mMapView = new TmMapView(this, getClass().getName());
		final String aTiles = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";
		if (new File(getFilesDir(), aTiles).exists()) {
			readZoomLevels();
			mMapView.setTileSource(new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, mMinZoom, mMaxZoom, 256, ".png"));
			mMapView.setCustomZoomLevels(mMinZoom, mMaxZoom);
		} else {
			final MapsforgeOSMTileSource aTileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
			aTileSource.setMapFile(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/android_map_"
					+ TravelContentRepository.getCode(this) + ".map");
			mMapView.setTileSource(aTileSource);
		}
		mMapView.setBuiltInZoomControls(true);
		mMapView.setMultiTouchControls(true);
		mLine = new RoutePathOverlay(getResources().getColor(R.color.path_color), this);
		mMapView.getOverlays().add(mLine);
		mMapView.getOverlays().add(new TapOverlay(mResourceProxy));
		((LinearLayout) findViewById(R.id.map_layout)).addView(mMapView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the zoom range "min#max" from the contact data of the offline map package item of the
	 * isOffmap content: item 0, or item 1 or 2 when their type is set. Keeps the defaults when there
	 * is none.
	 */
	private void readZoomLevels() {
		try {
			final List<TravelItem> aItems = TravelContentRepository.readContent(this, "isOffmap").getTravelItems();
			TravelItem aPackageItem = aItems.get(0);
			for (int i = 1; i < 3 && i < aItems.size(); i++) {
				if (aItems.get(i).getType() != null) {
					aPackageItem = aItems.get(i);
				}
			}
			final String[] aZoomLevels = aPackageItem.getContactData().split("#");
			mMinZoom = Integer.parseInt(aZoomLevels[0]);
			mMaxZoom = Integer.parseInt(aZoomLevels[1]);
		} catch (Exception e) {
			Log.d(TAG, "no zoom levels of the offline map: " + e);
		}
	}

	private void showGuidePosition() {
		try {
			final TravelItem aLage = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
			mMapView.getController().setCenter(
					new GeoPoint((int) (aLage.getLatitude() * 1E6), (int) (aLage.getLongitude() * 1E6)));
		} catch (Exception e) {
			Log.d(TAG, "no guide position: " + e);
		}
		mMapView.getController().setZoom(mMinZoom);
	}

	/**
	 * Sets the start of a new measurement or, with a start set, its end and shows the distance.
	 */
	void addPoint(final GeoPoint pPoint) {
		if (mStart == null) {
			mLine.clearPath();
			mLine.addPoint(pPoint);
			mStart = pPoint;
			mDistanceText.setText(R.string.distance_end_hint);
		} else {
			mLine.addPoint(pPoint);
			mDistanceText.setText(getString(R.string.distance_result, LocationHelper.formatMeters(mStart.distanceTo(pPoint))));
			mStart = null;
		}
		mMapView.invalidate();
	}

	/**
	 * Passes each single tap on the map, as a point of the map, to addPoint.
	 */
	private class TapOverlay extends Overlay {

		TapOverlay(final ResourceProxy pResourceProxy) {
			super(pResourceProxy);
		}

		@Override
		protected void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent pEvent, final MapView pMapView) {
			addPoint((GeoPoint) pMapView.getProjection().fromPixels((int) pEvent.getX(), (int) pEvent.getY()));
			return true;
		}
	}
}

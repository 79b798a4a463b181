package com.wellatix.android.guide.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MyLocationOverlay;

/**
 * Offline POI map in PoiMapFragmentActivity; the fragment variant of PoiMapActivityOffline,
 * reading the activity's "tlc.travelitem" extra: the pins of PoiMapFragmentOnline's groups on the
 * guide's offline map (its tile package when the guide has offmaps_tiles.tlc, with the zoom levels
 * of the content isOffmap, else its Mapsforge map file). The map centres on the first pin; a
 * tapped balloon opens the item's detail. The offline near-me and menu map panes show their pins
 * on it.
 */
public class PoiMapFragmentOffline extends Fragment {

	private static final String TAG = "PoiMapFragmentOffline";

	private TmMapView mMapView;
	private MyLocationOverlay mMyLocation;
	private final List<Pins> mPins = new ArrayList<Pins>();
	private int mMinZoom = 10;
	private int mMaxZoom = 17;

	@Override
	public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		if (getId() == R.id.mapview) {
			getActivity().setTitle(R.string.m_desc_maps);
		}
		ResourceProxy aResourceProxy = new DefaultResourceProxyImpl(getActivity());
		mMapView = new TmMapView(getActivity(), getActivity().getClass().getName());
		if (new File(getActivity().getFilesDir(), TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc").exists()) {
			readZoomLevels();
			mMapView.setTileSource(new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, mMinZoom, mMaxZoom, 256, ".png"));
			mMapView.setCustomZoomLevels(mMinZoom, mMaxZoom);
		} else {
			MapsforgeOSMTileSource aTileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
			aTileSource.setMapFile(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/android_map_"
					+ TravelContentRepository.getCode(getActivity()) + ".map").getAbsolutePath());
			mMapView.setTileSource(aTileSource);
		}
		mMapView.setBuiltInZoomControls(true);
		mMapView.setMultiTouchControls(true);
		mMapView.getController().setZoom(12);
		mMyLocation = new MyLocationOverlay(getActivity(), mMapView);
		mMapView.getOverlays().add(mMyLocation);

		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		for (List<TravelItem> aGroup : loadGroups()) {
			if (aGroup.isEmpty()) {
				continue;
			}
			Drawable aMarker = getResources().getDrawable(PoiMapFragmentOnline.pin(this, pinName(aGroup.get(0))));
			Pins aPins = new Pins(aMarker, aGroup, aResourceProxy);
			aPins.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
			mMapView.getOverlays().add(aPins);
			mPins.add(aPins);
		}
		TravelItem aFocusItem = focusItem();
		if (aFocusItem == null || !showPin(aFocusItem)) {
			showFirstPoint();
		}
		return mMapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMyLocation.disableMyLocation();
		mMyLocation.disableCompass();
	}

	/**
	 * The zoom levels "min#max" of the offline map package: the contact data of the first item of
	 * the content isOffmap, or of item 1 or 2 when it has a type.
	 */
	private void readZoomLevels() {
		try {
			List<TravelItem> aItems = TravelContentRepository.readContent(getActivity(), "isOffmap").getTravelItems();
			TravelItem aPackageItem = aItems.get(0);
			for (int i = 1; i < 3 && i < aItems.size(); i++) {
				if (aItems.get(i).getType() != null) {
					aPackageItem = aItems.get(i);
				}
			}
			String[] aZoomLevels = aPackageItem.getContactData().split("#");
			mMinZoom = Integer.parseInt(aZoomLevels[0]);
			mMaxZoom = Integer.parseInt(aZoomLevels[1]);
		} catch (Exception aEx) {
			Log.d(TAG, "no zoom levels of the offline map: " + aEx);
		}
	}

	/**
	 * Centres on the first pin, or without pins on the guide's location (R.raw.lage).
	 */
	private void showFirstPoint() {
		GeoPoint aPoint = null;
		if (!mPins.isEmpty()) {
			aPoint = mPins.get(mPins.size() - 1).getItem(0).getPoint();
		} else {
			try {
				TravelItem aLage = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
				aPoint = new GeoPoint((int) (aLage.getLatitude() * 1E6), (int) (aLage.getLongitude() * 1E6));
			} catch (Exception aEx) {
				Log.e(TAG, "failed to read the guide's location", aEx);
				return;
			}
		}
		mMapView.getController().setCenter(aPoint);
		mMapView.getController().setZoom(mMinZoom);
	}

	/**
	 * Centres on the pin of pItem and shows its balloon.
	 * 
	 * @return false when the map has no pin of that headline
	 */
	boolean showPin(final TravelItem pItem) {
		for (Pins aPins : mPins) {
			int aIndex = aPins.indexOf(pItem);
			if (aIndex != -1) {
				aPins.showBalloon(aIndex);
				mMapView.getController().setCenter(aPins.getItem(aIndex).getPoint());
				return true;
			}
		}
		return false;
	}

	/**
	 * The groups of pins of the activity's item.
	 */
	List<List<TravelItem>> loadGroups() {
		return PoiMapFragmentOnline.loadGroups(this, (TravelItem) getActivity().getIntent().getSerializableExtra("tlc.travelitem"));
	}

	/**
	 * The drawable name of the pins of the group whose first item is pFirst.
	 */
	String pinName(final TravelItem pFirst) {
		return pFirst.getIcon();
	}

	/**
	 * The item whose balloon shows at first, or null to centre on the first pin.
	 */
	TravelItem focusItem() {
		return null;
	}

	/**
	 * Handles a tapped balloon; false leaves it to the overlay, which opens the item's detail.
	 */
	boolean onBalloonTap(final TravelItem pItem) {
		return false;
	}

	/**
	 * The pins of one group.
	 */
	private class Pins extends PoiItemizedOverlay {

		Pins(final Drawable pMarker, final List<TravelItem> pPois, final ResourceProxy pResourceProxy) {
			super(getActivity(), pMarker, mMapView, pPois, pResourceProxy);
		}

		/**
		 * The index of the pin of pItem's headline, or -1.
		 */
		int indexOf(final TravelItem pItem) {
			for (int i = 0; i < mPois.size(); i++) {
				if (mPois.get(i).getHeadline().equals(pItem.getHeadline())) {
					return i;
				}
			}
			return -1;
		}

		void showBalloon(final int pIndex) {
			onSingleTapUpHelper(pIndex, getItem(pIndex), mMapView);
		}

		@Override
		protected boolean onBalloonTap(final int pIndex) {
			return PoiMapFragmentOffline.this.onBalloonTap(mPois.get(pIndex)) || super.onBalloonTap(pIndex);
		}
	}
}

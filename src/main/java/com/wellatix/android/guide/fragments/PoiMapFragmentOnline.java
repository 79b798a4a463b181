package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Online POI map in PoiMapFragmentActivity; the fragment variant of PoiMapActivity on the Google
 * Maps v2 map, reading the activity's "tlc.travelitem" extra: one group of pins per content the
 * item names (the content's items with a location, with the pin pinn_&lt;content&gt;), else the
 * item itself when it has a location. The map fits all pins; a tapped balloon opens its item's
 * screen. AroundRadiusOnlineMapFragment shows the near-me pins on it.
 */
public class PoiMapFragmentOnline extends SupportMapFragment {

	private static final String TAG = "PoiMapFragmentOnline";

	private GoogleMap mMap;
	private final Map<Marker, TravelItem> mMarkers = new HashMap<Marker, TravelItem>();

	@Override
	public void onViewCreated(final View pView, final Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);
		// the whole screen's map (not a pane) names the screen
		if (getId() == R.id.mapview) {
			getActivity().setTitle(R.string.m_desc_maps);
		}
		mMap = getMap();
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(final Marker pMarker) {
				View aBalloon = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, (ViewGroup) pView, false);
				((TextView) aBalloon.findViewById(R.id.balloon_item_title)).setText(mMarkers.get(pMarker).getHeadline());
				((TextView) aBalloon.findViewById(R.id.balloon_item_snippet)).setText(mMarkers.get(pMarker).getCat());
				return aBalloon;
			}

			@Override
			public View getInfoContents(final Marker pMarker) {
				return null;
			}
		});
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker pMarker) {
				onBalloonTap(mMarkers.get(pMarker));
			}
		});

		final LatLngBounds.Builder aBounds = new LatLngBounds.Builder();
		Marker aFocus = null;
		TravelItem aFocusItem = focusItem();
		for (List<TravelItem> aGroup : loadGroups()) {
			if (aGroup.isEmpty()) {
				continue;
			}
			int aPin = pin(this, pinName(aGroup.get(0)));
			for (TravelItem aItem : aGroup) {
				LatLng aPosition = new LatLng(aItem.getLatitude(), aItem.getLongitude());
				MarkerOptions aOptions = new MarkerOptions().position(aPosition).title(aItem.getHeadline());
				if (aPin != 0) {
					aOptions.icon(BitmapDescriptorFactory.fromResource(aPin));
				}
				Marker aMarker = mMap.addMarker(aOptions);
				mMarkers.put(aMarker, aItem);
				aBounds.include(aPosition);
				if (aFocusItem != null && aFocusItem.getHeadline().equals(aItem.getHeadline())) {
					aFocus = aMarker;
				}
			}
		}
		if (aFocus != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aFocus.getPosition(), 16f));
			aFocus.showInfoWindow();
		} else if (mMarkers.size() == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkers.keySet().iterator().next().getPosition(), 14f));
		} else if (mMarkers.size() > 1) {
			// the pins can be fitted once the map has its size
			pView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (pView.getWidth() > 0) {
						pView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(aBounds.build(), 50));
					}
				}
			});
		}
	}

	/**
	 * The groups of pins of the activity's item.
	 */
	List<List<TravelItem>> loadGroups() {
		return loadGroups(this, (TravelItem) getActivity().getIntent().getSerializableExtra("tlc.travelitem"));
	}

	/**
	 * The groups of pins of pPoiContent: one per content it names (the content's items with a
	 * location, which get the pin pinn_&lt;content&gt; as icon), else the item itself when it has
	 * a location. The offline map and the menu's offline map pane show the same groups.
	 */
	static List<List<TravelItem>> loadGroups(final Fragment pFragment, final TravelItem pPoiContent) {
		List<List<TravelItem>> aGroups = new ArrayList<List<TravelItem>>();
		if (pPoiContent.getContents() != null
				&& SearchItems.getResourceIdentifier(pFragment.getResources(), pPoiContent.getContents()[0], pFragment.getActivity().getPackageName()) != 0) {
			for (String aName : pPoiContent.getContents()) {
				List<TravelItem> aGroup = new ArrayList<TravelItem>();
				try {
					TravelContent aTravelContent = TravelContentRepository.readContent(pFragment.getActivity(), aName.toLowerCase() + ".tlc", null);
					for (TravelItem aItem : aTravelContent.getTravelItems()) {
						if (aItem.hasLocation()) {
							aItem.setIcon("pinn_" + aName);
							aGroup.add(aItem);
						}
					}
				} catch (Exception aEx) {
					Log.e(TAG, "failed to read the content " + aName, aEx);
				}
				aGroups.add(aGroup);
			}
		} else if (pPoiContent.hasLocation()) {
			List<TravelItem> aGroup = new ArrayList<TravelItem>();
			aGroup.add(pPoiContent);
			aGroups.add(aGroup);
		}
		return aGroups;
	}

	/**
	 * The drawable name of the pins of the group whose first item is pFirst.
	 */
	String pinName(final TravelItem pFirst) {
		return pFirst.getIcon();
	}

	/**
	 * The item whose balloon shows at first, or null to fit all pins.
	 */
	TravelItem focusItem() {
		return null;
	}

	/**
	 * Opens the item's screen with its headline as title.
	 */
	void onBalloonTap(final TravelItem pItem) {
		try {
			Intent aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pItem);
			aIntent.putExtra("tlc.title", pItem.getHeadline());
			startActivity(aIntent);
		} catch (Exception aEx) {
			Log.e(TAG, "failed to show " + pItem.getHeadline(), aEx);
		}
	}

	/**
	 * The drawable pName, else pName without the "_&lt;language&gt;" suffix, else the default
	 * marker; 0 if none exists.
	 */
	static int pin(final Fragment pFragment, final String pName) {
		String aPackage = pFragment.getActivity().getPackageName();
		int aIdentifier = 0;
		if (pName != null) {
			aIdentifier = pFragment.getResources().getIdentifier(pName, "drawable", aPackage);
			if (aIdentifier == 0) {
				aIdentifier = pFragment.getResources().getIdentifier(pName.replace("_" + Locale.getDefault().getLanguage(), ""), "drawable", aPackage);
			}
		}
		if (aIdentifier == 0) {
			aIdentifier = pFragment.getResources().getIdentifier("marker", "drawable", aPackage);
		}
		return aIdentifier;
	}
}

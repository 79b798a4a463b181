/*
 * Shows a list of travel items as markers on a Google map and can fit the view to all of them.
 * Each marker is built on demand from the item at the same index, and zoomToAll rebuilds every
 * item to find the bounding box of the points before zooming and centring through the map
 * controller.
 */
package com.wellatix.android.guide.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class PoiItemizedTourOverlay extends ItemizedOverlay<OverlayItem> {

	private List<TravelItem> mPois;
	private MapView mapView;
	private Context c;
	final MapController mc;
	
	public PoiItemizedTourOverlay(Drawable defaultMarker,MapView mapView,List<TravelItem> pPois) {
		super(defaultMarker);
		this.mapView = mapView;
		c = mapView.getContext();
		
		// mPois and c must be set before populate(), which calls size() and builds items through
		// createItem; mc is needed only later by zoomToAll.
		mPois = pPois;
		populate();
		mc = mapView.getController();
	}

	@Override
	protected OverlayItem createItem(int i) {
		TravelItem aTravelItem = mPois.get(i);
		Drawable aMarker = null;
		// An item with a filename gets the drawable named "pinn_" plus that name, anchored at its
		// bottom centre; otherwise the overlay's default marker stays.
		if (aTravelItem.getFilename()!=null)
		{
			Log.d("OverlayItem","OverlayItem pinn_"+aTravelItem.getFilename());
			aMarker = c.getResources().getDrawable(c.getResources().getIdentifier("pinn_"+aTravelItem.getFilename(), 
					"drawable",c.getPackageName()));
			
			boundCenterBottom(aMarker);
			
		}
		GeoPoint aGeoPoint = new GeoPoint((int)(aTravelItem.getLatitude()*1E6),(int)(aTravelItem.getLongitude()*1E6));
		OverlayItem aOverlayItem =null;
		// The snippet is the category alone, or the category, a tab and the formatted distance
		// when a distance is set and not zero.
		if (aTravelItem.getDistanceFormatted()!=null && aTravelItem.getDistanceInMetre()!=0)
		{
			aOverlayItem = new OverlayItem(aGeoPoint,aTravelItem.getHeadline(),aTravelItem.getCat()+"\t"+aTravelItem.getDistanceFormatted() );
			if ( aMarker != null)
			{
				aOverlayItem.setMarker(aMarker);
			}
		}
		else 
		{
			aOverlayItem = new OverlayItem(aGeoPoint,aTravelItem.getHeadline(),aTravelItem.getCat() );
			if ( aMarker != null)
			{
				aOverlayItem.setMarker(aMarker);
			}
		}
		
		return aOverlayItem;
	}

	@Override
	public int size() {
		return mPois.size();
	}



	public void zoomToAll() {

    	 Log.d("MAPVIEW", "zoomToAll");
     	 GeoPoint geoPointItem;
    	 int maxLat, minLat, maxLon, minLon;
    	 int lat, lon;
    	 maxLat = maxLon= Integer.MIN_VALUE;
    	 minLat = minLon= Integer.MAX_VALUE;
    	
    	 // Degrees were scaled to integer microdegrees in createItem; e.g. latitudes 48000000 and
    	 // 48200000 give a span of 200000 and a centre of 48100000.
    	 for (int i = 0; i < size(); i++) {
    		    geoPointItem = createItem(i).getPoint();
    		    lat = geoPointItem.getLatitudeE6(); lon = geoPointItem.getLongitudeE6();
    		    maxLat = Math.max(lat, maxLat); minLat = Math.min(lat, minLat);	    
    		    maxLon = Math.max(lon, maxLon); minLon = Math.min(lon, minLon);	      		    
    		    
    	 }
    	 mc.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon)); 
    	 mc.animateTo(new GeoPoint( (maxLat + minLat)/2, 
    	 (maxLon + minLon)/2 ));
	}
	
	
	
	
	
}

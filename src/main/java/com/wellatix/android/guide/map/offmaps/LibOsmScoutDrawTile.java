/*
 * Renders one 256 by 256 map tile with libosmscout into an RGB_565 bitmap, using the style,
 * parameters, loaded map data and projection given to the constructor.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import osm.scout.MapData;
import osm.scout.MapPainterCanvas;
import osm.scout.MapParameter;
import osm.scout.MercatorProjection;
import osm.scout.StyleConfig;

public class LibOsmScoutDrawTile {
	
	public LibOsmScoutDrawTile(StyleConfig styleConfig,MapParameter mapParameter,MapData mapData,MercatorProjection proj, int x, int y, int z){		 
		 mstyleConfig=styleConfig;         		
		 mMapParameter=mapParameter;
		 mMapData=mapData;
		 mprojection=proj;	 
		 mMapPainter = new MapPainterCanvas();
	 }
  
    StyleConfig mstyleConfig;
    MapParameter mMapParameter;
    MapData mMapData;
    MercatorProjection mprojection;
    final MapPainterCanvas mMapPainter;
    Bitmap bm;
 
    private int width  = 256;
	private int height = 256;

	/**
	 * Synchronized, and each call allocates a new bitmap; if drawing throws, the exception is
	 * logged and the bitmap is returned as far as it got drawn.
	 */
	synchronized public Bitmap savePic() {		
		bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		try {
			mMapPainter.drawMap(mstyleConfig,mprojection,mMapParameter, mMapData, new Canvas(bm));
		} catch (Exception e) {	
			Log.d("exeption","draw canvas");
			e.printStackTrace();
		}	
		return bm ;		
	}
}

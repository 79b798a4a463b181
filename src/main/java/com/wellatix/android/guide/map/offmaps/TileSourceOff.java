package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Bitmap tile source of the offline tile archive of a guide.
 */
public class TileSourceOff extends BitmapTileSourceBase {

	public TileSourceOff(final String pName, final ResourceProxy.string pResourceId, final int pMinZoom, final int pMaxZoom,
			final int pTileSizePixels, final String pImageFilenameEnding) {
		super(pName, pResourceId, pMinZoom, pMaxZoom, pTileSizePixels, pImageFilenameEnding);
	}
}

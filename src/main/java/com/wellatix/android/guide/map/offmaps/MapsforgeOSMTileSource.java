package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * Tile source for a Mapsforge vector map file; its tiles are rendered from the file set with
 * setMapFile. Zoom range and tile size are those of osmdroid's default source.
 */
public class MapsforgeOSMTileSource extends BitmapTileSourceBase {

	private static final ITileSource DEFAULT = TileSourceFactory.DEFAULT_TILE_SOURCE;

	private String mMapFile;

	public MapsforgeOSMTileSource(final String pName) {
		super(pName, ResourceProxy.string.offline_mode, DEFAULT.getMinimumZoomLevel(), DEFAULT.getMaximumZoomLevel(),
				DEFAULT.getTileSizePixels(), ".png");
	}

	/**
	 * @param pMapFile absolute path of the .map file
	 */
	public void setMapFile(final String pMapFile) {
		mMapFile = pMapFile;
	}
}

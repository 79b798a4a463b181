package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

import org.mapsforge.android.maps.mapgenerator.databaserenderer.DatabaseRenderer;
import org.mapsforge.core.Tile;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * Tile source for a Mapsforge vector map file; TmMapView has its tiles rendered from the file set
 * with setMapFile. Zoom range and tile size are those of osmdroid's default source.
 */
public class MapsforgeOSMTileSource extends BitmapTileSourceBase {

	private static final String TAG = "MapsforgeOSMTileSource";
	private static final ITileSource DEFAULT = TileSourceFactory.DEFAULT_TILE_SOURCE;

	private final MapDatabase mMapDatabase = new MapDatabase();
	private final DatabaseRenderer mRenderer = new DatabaseRenderer(mMapDatabase);

	public MapsforgeOSMTileSource(final String pName) {
		super(pName, ResourceProxy.string.offline_mode, DEFAULT.getMinimumZoomLevel(), DEFAULT.getMaximumZoomLevel(),
				DEFAULT.getTileSizePixels(), ".png");
	}

	/**
	 * Opens the map file; a missing or invalid file leaves the source without tiles.
	 * 
	 * @param pMapFile absolute path of the .map file
	 */
	public synchronized void setMapFile(final String pMapFile) {
		mMapDatabase.closeFile();
		final FileOpenResult aResult = mMapDatabase.openFile(new File(pMapFile));
		if (!aResult.isSuccess()) {
			Log.d(TAG, "no map file: " + aResult.getErrorMessage());
		}
	}

	/**
	 * Renders the tile from the map file; null when no map file is open.
	 */
	public synchronized Drawable renderTile(final MapTile pTile) {
		final Bitmap aBitmap = Bitmap.createBitmap(getTileSizePixels(), getTileSizePixels(), Bitmap.Config.RGB_565);
		if (!mRenderer.executeJob(new Tile(pTile.getX(), pTile.getY(), (byte) pTile.getZoomLevel()), aBitmap)) {
			return null;
		}
		return new BitmapDrawable(aBitmap);
	}
}

/*
 * Stand-in for Mapsforge's tile renderer (org.mapsforge.android.maps, a renderer library): draws
 * every tile of an open map file as plain land, without streets or labels.
 */
package org.mapsforge.android.maps.mapgenerator.databaserenderer;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.mapsforge.core.Tile;
import org.mapsforge.map.reader.MapDatabase;

/**
 * Renders tiles of the map file that its MapDatabase has open.
 */
public class DatabaseRenderer {

	private static final int LAND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);

	private final MapDatabase mMapDatabase;

	public DatabaseRenderer(final MapDatabase pMapDatabase) {
		mMapDatabase = pMapDatabase;
	}

	/**
	 * Paints pTile into pBitmap; returns false, painting nothing, when no map file is open.
	 */
	public boolean executeJob(final Tile pTile, final Bitmap pBitmap) {
		if (!mMapDatabase.hasOpenFile()) {
			return false;
		}
		pBitmap.eraseColor(LAND_COLOR);
		return true;
	}
}

/*
 * Stand-in for Mapsforge's core model (org.mapsforge.core, a renderer library): the number of a
 * map tile.
 */
package org.mapsforge.core;

/**
 * A map tile by its x and y number at a zoom level.
 */
public class Tile {

	public final long tileX;
	public final long tileY;
	public final byte zoomLevel;

	public Tile(final long pTileX, final long pTileY, final byte pZoomLevel) {
		tileX = pTileX;
		tileY = pTileY;
		zoomLevel = pZoomLevel;
	}
}

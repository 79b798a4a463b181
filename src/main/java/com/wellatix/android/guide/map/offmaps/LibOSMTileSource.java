package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Tile source whose tiles are rendered by libosmscout; LibOsmTileProviderModuleExt serves only
 * sources of this type.
 */
public abstract class LibOSMTileSource implements ITileSource {
}

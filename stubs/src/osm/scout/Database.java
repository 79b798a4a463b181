/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: a map database
 * folder. Its files are not read.
 */
package osm.scout;

import java.io.File;

/**
 * A map database; open checks that its folder exists.
 */
public class Database {

	private final TypeConfig mTypeConfig = new TypeConfig();
	private String mPath;

	/**
	 * Opens the database folder pPath; returns whether that folder exists.
	 */
	public boolean open(final String pPath) {
		if (pPath == null || !new File(pPath).isDirectory()) {
			return false;
		}
		mPath = pPath;
		return true;
	}

	public TypeConfig getTypeConfig() {
		return mTypeConfig;
	}

	/**
	 * The objects of the given types in the view; none are loaded.
	 */
	public MapData getObjects(final ObjectTypeSets pTypeSets, final MercatorProjection pProjection) {
		return new MapData();
	}

	/**
	 * Adds the ground (sea and land) tiles of the view to pMapData; none are loaded. Returns true.
	 */
	public boolean getGroundTiles(final MercatorProjection pProjection, final MapData pMapData) {
		return true;
	}
}

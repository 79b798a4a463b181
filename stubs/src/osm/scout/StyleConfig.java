/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: the style of a map.
 * The style file is not parsed.
 */
package osm.scout;

import java.io.File;

/**
 * Map style for the types of one database.
 */
public class StyleConfig {

	private final TypeConfig mTypeConfig;
	private String mStyleFile;

	public StyleConfig(final TypeConfig pTypeConfig) {
		mTypeConfig = pTypeConfig;
	}

	/**
	 * Takes the style file at pPath; returns whether that file exists.
	 */
	public boolean loadStyleConfig(final String pPath) {
		if (!new File(pPath).isFile()) {
			return false;
		}
		mStyleFile = pPath;
		return true;
	}

	public ObjectTypeSets getObjectTypesWithMaxMag(final double pMagnification) {
		return new ObjectTypeSets(pMagnification);
	}
}

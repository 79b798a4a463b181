/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: there is no native
 * library to load.
 */
package osm.scout;

/**
 * Loader of the native library.
 */
public class OsmScoutLib {

	/**
	 * Loads nothing: this stand-in has no native part.
	 */
	public static void loadLibrary() {
	}
}

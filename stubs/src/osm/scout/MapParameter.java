/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: drawing settings,
 * kept and not used for drawing.
 */
package osm.scout;

import java.util.Vector;

/**
 * Where icons and patterns are found, and whether sea and land are drawn.
 */
public class MapParameter {

	private Vector<String> mIconPaths = new Vector<String>();
	private Vector<String> mPatternPaths = new Vector<String>();
	private boolean mRenderSeaLand;

	public void setIconPaths(final Vector<String> pPaths) {
		mIconPaths = pPaths;
	}

	public void setPatternPaths(final Vector<String> pPaths) {
		mPatternPaths = pPaths;
	}

	public void setRenderSeaLand(final boolean pRenderSeaLand) {
		mRenderSeaLand = pRenderSeaLand;
	}
}

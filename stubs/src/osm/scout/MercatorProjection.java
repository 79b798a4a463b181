/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: the view that a
 * map is drawn for.
 */
package osm.scout;

/**
 * Centre, magnification and pixel size of a map view.
 */
public class MercatorProjection {

	private double mLon;
	private double mLat;
	private double mMagnification;
	private int mWidth;
	private int mHeight;

	/**
	 * Sets the view; returns true.
	 */
	public boolean set(final double pLon, final double pLat, final double pMagnification, final int pWidth, final int pHeight) {
		mLon = pLon;
		mLat = pLat;
		mMagnification = pMagnification;
		mWidth = pWidth;
		mHeight = pHeight;
		return true;
	}

	public double getMagnification() {
		return mMagnification;
	}
}

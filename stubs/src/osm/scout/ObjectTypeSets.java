/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: the object types to
 * load for one magnification.
 */
package osm.scout;

/**
 * Object types wanted at a magnification.
 */
public class ObjectTypeSets {

	private final double mMagnification;

	ObjectTypeSets(final double pMagnification) {
		mMagnification = pMagnification;
	}
}

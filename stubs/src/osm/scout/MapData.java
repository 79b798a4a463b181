/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: the map objects
 * loaded for one view. This stand-in loads none.
 */
package osm.scout;

/**
 * Map objects of one view.
 */
public class MapData {
}

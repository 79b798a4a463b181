/*
 * Stand-in for libosmscout's Java binding (osm.scout), a native map renderer: the object types of
 * a map database.
 */
package osm.scout;

/**
 * The object types of an open database; this stand-in knows none.
 */
public class TypeConfig {
}

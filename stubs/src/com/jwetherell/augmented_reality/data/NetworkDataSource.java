/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): the base of
 * marker sources that read from a server. No such source is made here.
 */
package com.jwetherell.augmented_reality.data;

/**
 * A source of markers fetched over the network.
 */
public abstract class NetworkDataSource {
}

/*
 * Stand-in for the augmented-reality framework (com.jwetherell.augmented_reality): the radar of
 * the AR view. Only its size setting is kept; no radar is drawn.
 */
package com.jwetherell.augmented_reality.ui;

/**
 * Radar settings shared by every AR view.
 */
public class Radar {

	/**
	 * Radius of the radar in pixels.
	 */
	public static float RADIUS = 48;
}

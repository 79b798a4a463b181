package com.wellatix.android.guide;

/**
 * Distance measuring screen on the offline (osmdroid) map.
 */
public class MessungActivityOffline extends OpenStreetMapActivity {
}

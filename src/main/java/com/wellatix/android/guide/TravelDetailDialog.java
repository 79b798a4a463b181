package com.wellatix.android.guide;

/**
 * Detail of one travel item shown as a pop-up (extras tlc.title and tlc.travelitem), opened from
 * the start screens.
 */
public class TravelDetailDialog extends TravelDetailActivity {
}

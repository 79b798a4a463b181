/*
 * Lists the screen types an item can carry. TravelMenuActivity switches on them to pick its row
 * adapter. A type that its switch lacks leaves no adapter, so that menu shows an empty list.
 */
package com.wellatix.android.guide;

/**
 * The screen types that the tlc key screentype names. DisplayController picks the screen for an
 * item by its type.
 */
public enum ScreenType {
	menu_screen_1,
	menu_screen_2,
	menu_screen_2_date,
	/**
	 * In TravelMenuActivity this type has its own adapter but uses the menu_screen_4 layout.
	 */
	menu_screen_2_simple_route,
	menu_screen_3,
	menu_screen_4,
	menu_screen_5,
	menu_screen_tour,
	/**
	 * In TravelMenuActivity this type shares the menu_screen_3 adapter and layout.
	 */
	menu_screen_tour_list_route_me,
	detaillistscreen,
	premium_popup,
	menu_screen_ar,
	menu_screen_destination_change,
	menu_screen_destination_change_exists,
	menu_screen_destination_detail,
	menu_screen_favorit,
	menu_screen_feedback,
	menu_screen_hotel,
	menu_screen_impressionen,
	menu_screen_language,
	menu_screen_map,
	menu_screen_map_distance,
	menu_screen_more_destinations,
	menu_screen_my_guide,
	menu_screen_nearme,
	menu_screen_nl,
	menu_screen_plan,
	menu_screen_rate,
	menu_screen_recommend,
	menu_screen_routeme_off,
	menu_screen_scout_off,
	menu_screen_search,
	menu_screen_search_formular,
	menu_screen_slideshow,
	menu_screen_update,
	menu_screen_user_image,
	menu_screen_web,
	menu_screen_web_extern,
	menu_screen_web_intern,
	menu_screen_web_rb,
	menu_screen_wetter
}

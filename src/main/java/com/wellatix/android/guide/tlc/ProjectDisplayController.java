package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

/**
 * Project-specific routing that {@link DisplayController} asks first (see
 * DisplayController.subController): a project answers the items it handles itself.
 */
public interface ProjectDisplayController {

	/**
	 * @return the intent that shows the item, or null to let DisplayController route it.
	 */
	Intent handle(Context pContext, TravelItem pTravelItem) throws Exception;
}

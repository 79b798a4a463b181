/*
 * Abstract osmdroid tile module whose constructor only forwards the worker thread count and
 * pending request queue size.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

public abstract class LibOsmTileProviderModule extends MapTileModuleProviderBase {
	
	public LibOsmTileProviderModule(final int pThreadPoolSize , int pPendingQueueSize) {
	    super(pThreadPoolSize, pPendingQueueSize);
	  }




}

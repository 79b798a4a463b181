package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

/**
 * osmdroid map view of the offline map screens, with 256 pixel tiles that never come from the
 * network: downloaded tiles from the osmdroid tile folder or its archives, or tiles rendered from
 * the Mapsforge map file of a MapsforgeOSMTileSource.
 */
public class TmMapView extends MapView {

	private static final String TAG = "TmMapView";

	/**
	 * @param pHostClassName class name of the screen that shows the map
	 */
	public TmMapView(final Context pContext, final String pHostClassName) {
		this(pContext, new SimpleRegisterReceiver(pContext));
		Log.d(TAG, "offline map of " + pHostClassName);
	}

	private TmMapView(final Context pContext, final IRegisterReceiver pRegisterReceiver) {
		super(pContext, 256, new DefaultResourceProxyImpl(pContext), new MapTileProviderArray(TileSourceFactory.DEFAULT_TILE_SOURCE,
				pRegisterReceiver, new MapTileModuleProviderBase[] { new MapTileFilesystemProvider(pRegisterReceiver),
						new MapTileFileArchiveProvider(pRegisterReceiver, TileSourceFactory.DEFAULT_TILE_SOURCE),
						new MapsforgeTileProvider() }));
	}

	/**
	 * Limits zooming to the levels of the offline map and brings the current zoom into them.
	 */
	public void setCustomZoomLevels(final int pMinZoom, final int pMaxZoom) {
		setMinZoomLevel(pMinZoom);
		setMaxZoomLevel(pMaxZoom);
		getController().setZoom(getZoomLevel());
	}

	/**
	 * Tile module that renders the tiles of a MapsforgeOSMTileSource from its map file; any other
	 * tile source gets no tiles from it.
	 */
	private static class MapsforgeTileProvider extends MapTileModuleProviderBase {

		private MapsforgeOSMTileSource mTileSource;

		MapsforgeTileProvider() {
			super(1, 40);
		}

		@Override
		protected String getName() {
			return "Mapsforge";
		}

		@Override
		protected String getThreadGroupName() {
			return "mapsforge";
		}

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader() {
				@Override
				protected Drawable loadTile(final MapTileRequestState pState) {
					final MapsforgeOSMTileSource aTileSource = mTileSource;
					return aTileSource == null ? null : aTileSource.renderTile(pState.getMapTile());
				}
			};
		}

		@Override
		public boolean getUsesDataConnection() {
			return false;
		}

		@Override
		public int getMinimumZoomLevel() {
			return mTileSource != null ? mTileSource.getMinimumZoomLevel() : 0;
		}

		@Override
		public int getMaximumZoomLevel() {
			return mTileSource != null ? mTileSource.getMaximumZoomLevel() : 0;
		}

		@Override
		public void setTileSource(final ITileSource pTileSource) {
			mTileSource = pTileSource instanceof MapsforgeOSMTileSource ? (MapsforgeOSMTileSource) pTileSource : null;
		}
	}
}

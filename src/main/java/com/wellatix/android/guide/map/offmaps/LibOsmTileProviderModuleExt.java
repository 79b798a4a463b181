/*
 * Renders map tiles offline from a libosmscout database in a fixed map directory and hands them to
 * osmdroid. The constructor opens the database, loads the style file and sets up render
 * parameters; each tile loader renders the requested tile with a projection centred on it, writes
 * the result as PNG to the filesystem cache and returns it as a drawable. No network is used.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import microsoft.mappoint.TileSystem;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;

import osm.scout.Database;
import osm.scout.MapData;
import osm.scout.MapParameter;
import osm.scout.MercatorProjection;
import osm.scout.ObjectTypeSets;
import osm.scout.OsmScoutLib;
import osm.scout.StyleConfig;

public  class LibOsmTileProviderModuleExt extends LibOsmTileProviderModule {
	  
	// ===========================================================
		// Fields
		// ===========================================================
		// sdcard map dir path  
		String mMapPath="/mnt/sdcard/map";		
		/**
		 * Icons and area patterns are both read from this one directory under the map path.
		 */
		String mIconsPath=mMapPath+"/icons";
		
		private ITileSource mTileSource;
		private final IFilesystemCache mFilesystemCache;
		
		public static int i =0;
		public Database mDatabase;
		
		public StyleConfig styleConfig;
		public MapParameter mMapParameter;
		
		static {  
			// Loads the native library once, when the class is initialised, before any Database or
			// StyleConfig object is created.
			OsmScoutLib.loadLibrary();
 	 }
		
		/**
		 * The constructor chain ends in the four-argument one; this chain and the one taking only
		 * a file age pass a null cache, so only the constructor taking a cache supplies one.
		 */
		public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver) {
			this(pRegisterReceiver, TileSourceFactory.DEFAULT_TILE_SOURCE);
		}
	  
	  public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource aTileSource) {
		this(pRegisterReceiver, aTileSource,
				OpenStreetMapTileProviderConstants.DEFAULT_MAXIMUM_CACHED_FILE_AGE);
	}

	 public LibOsmTileProviderModuleExt(
			final IRegisterReceiver pRegisterReceiver,
			final ITileSource pTileSource, final long pMaximumCachedFileAge, IFilesystemCache filesystemChache) {
		

		// One worker thread and at most 50 pending tile requests.
		super(1,50);

		this.mTileSource = pTileSource;
		this.mFilesystemCache=filesystemChache;
		
		mDatabase = new Database(); 	  
		// If the database or style file cannot be opened, construction returns early and the style
		// and parameter fields stay null.
		if (!mDatabase.open(mMapPath)) {		 	
			Log.d("exep","error open database");
			 return ;
		 }
    	// The style config is built from the opened database's type config, so it must follow a
    	// successful open.
    	styleConfig=new StyleConfig(mDatabase.getTypeConfig());
	   	 if (!styleConfig.loadStyleConfig(mMapPath+ "/standard.oss")) { 
	   		 return ; 
	   	 }  
	    	mMapParameter=new MapParameter();  	    
			Vector<String> paths = new Vector<String>();
			paths.add(mIconsPath); 	    	    	
	    	mMapParameter.setIconPaths(paths);
	    	mMapParameter.setPatternPaths(paths);
	    	mMapParameter.setRenderSeaLand(true);   
	    	
	    	
	  }
	 
	  
	  
	 public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource aTileSource,final IFilesystemCache filesystemChache) {
		this(pRegisterReceiver, aTileSource,
				OpenStreetMapTileProviderConstants.DEFAULT_MAXIMUM_CACHED_FILE_AGE, filesystemChache);
	}

	 public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource pTileSource,
			final long pMaximumCachedFileAge) {
		this(pRegisterReceiver, pTileSource, pMaximumCachedFileAge, null);
	}
   
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getName() {
		return "LibOSM";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Runnable getTileLoader() {
		// Each loader shares the database, style and parameter objects of this module rather than
		// copies of its own.
		return new TileLoader(mDatabase,styleConfig,mMapParameter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getUsesDataConnection() {
		// Tiles come only from local files, so no data connection is reported.
		return false;
	}
	
	@Override
	protected String getThreadGroupName() {
		return "libosm";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMinimumZoomLevel() {
		// Without a tile source the osmdroid library's own zoom limits apply.
		return mTileSource != null ? mTileSource.getMinimumZoomLevel() : OpenStreetMapTileProviderConstants.MINIMUM_ZOOMLEVEL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaximumZoomLevel() {
		return mTileSource != null ? mTileSource.getMaximumZoomLevel() : OpenStreetMapTileProviderConstants.MAXIMUM_ZOOMLEVEL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTileSource(final ITileSource tileSource) {
		// Only a LibOSMTileSource is kept; any other source, or null, clears it, and loadTile then
		// returns null for every tile.
		if (tileSource instanceof LibOSMTileSource) {
			mTileSource = tileSource;
		} else {
			final Boolean isSet = (tileSource == null);
			mTileSource = null;
		}
	}
	 /**
     * Renders a tile with libosmscout, stores it in the filesystem cache and returns it.
     */
    private class TileLoader extends MapTileModuleProviderBase.TileLoader {

    	/**
    	 * These are reused across tiles; with one worker thread only one tile is loaded at a time.
    	 */
    	Bitmap bm;
    	MapData mapData;
    	
		public Database mDatabase;
		public StyleConfig mStyleConfig;
		public MapParameter mMapParameter;
    	
		public TileLoader(Database database,StyleConfig styleConfig,MapParameter mapParameter){
    		mDatabase=database;
    		mStyleConfig=styleConfig;
    		mMapParameter=mapParameter;	    		
    	
	    }		
       
        /**
         * {@inheritDoc}
         */
        @Override
        public Drawable loadTile(final MapTileRequestState aState) {
            if (mTileSource == null) { return null; }

            final MercatorProjection proj = new MercatorProjection();
		   MapTile tile = aState.getMapTile();
		   // The tile's top-left pixel plus 128 in each axis is the centre of the 256-pixel tile;
		   // e.g. tile (1, 0) starts at pixel (256, 0) and its centre is (384, 128), which is
		   // turned into a latitude and longitude at the tile's zoom.
		   Point pointLinksOben = TileSystem.TileXYToPixelXY(tile.getX(), tile.getY(), null);			
			GeoPoint geopoint = TileSystem.PixelXYToLatLong(pointLinksOben.x + 128,	pointLinksOben.y + 128,tile.getZoomLevel(), null); 			
			double glat=geopoint.getLatitudeE6()/1E6;
			double glon=geopoint.getLongitudeE6()/1E6;			
			// Magnification is 2 to the zoom level, e.g. zoom 10 gives 1024, and the 256 by 256
			// size matches the bitmap drawn per tile.
			proj.set(glon,glat,Math.pow(2, tile.getZoomLevel()),256,256);      
			// Only object types the style shows at this magnification are fetched, then ground
			// tiles are added to the same map data for sea and land.
			ObjectTypeSets typeSets = mStyleConfig.getObjectTypesWithMaxMag(proj.getMagnification());			 
			mapData = mDatabase.getObjects(typeSets,proj);
	        mDatabase.getGroundTiles(proj, mapData);      
	       try {
	    	   LibOsmScoutDrawTile drawTile = new LibOsmScoutDrawTile(mStyleConfig,mMapParameter,mapData,
	    			   proj,tile.getX(),tile.getY(),tile.getZoomLevel());
	    	   	bm =drawTile.savePic();
	    	   	ByteArrayOutputStream stream =new ByteArrayOutputStream();
	    		// PNG is lossless, so the quality value of 1 has no effect on the output.
	    		bm.compress(Bitmap.CompressFormat.PNG,1, stream);
	    		byte[] byteArray = stream.toByteArray();
	    		ByteArrayInputStream byteStream=new ByteArrayInputStream(byteArray);
	    		// The cache reads the PNG bytes from a fresh stream over the encoded array.
	    		mFilesystemCache.saveFile(mTileSource, tile, byteStream); 
	    		byteStream.reset();
	    		byteStream.close();
	    		stream.reset();
	    		stream.close();
	       } catch (Throwable e) {}
		   return new BitmapDrawable(bm);		
        }
        

   }
}

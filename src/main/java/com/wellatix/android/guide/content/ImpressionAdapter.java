/*
 * Binds a list of TravelItem objects to image views for a list or gallery widget. For each row,
 * getView first looks for a bundled drawable named after the item's image. If there is none, it
 * tries a JPEG under the app's files directory, decoded through loadBitmap and a stream worker
 * task. If that file cannot be opened, it shows a loading drawable and hands a download to
 * ImageReceiver. A static LRU cache, shared by all instances and keyed with a prefix while the
 * static gallery flag is set, is read by loadBitmap and filled through addBitmapToMemoryCache. The
 * cancelPotentialWork and getBitmapWorkerTask helpers read the pending task back from the drawable
 * an ImageView shows, so a recycled view drops stale work.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AsyncDrawableRes;
import com.wellatix.android.guide.helper.AsyncDrawableStream;
import com.wellatix.android.guide.helper.BitmapWorkerTaskRes;
import com.wellatix.android.guide.helper.BitmapWorkerTaskStream;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ImpressionAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final BitmapFactory.Options mBitmapOptions;
    private List<TravelItem> mTravelItems = null;
    private final int mItemViewId;
    private final ImageReceivedCallback callback;
    private int widthOfImageView;
    private int heightOfImageView;
	private Resources res;
    
    /**
     * Shared by all instances: the most recently constructed adapter sets it. It selects the "g_"
     * key prefix in both cache methods, so bitmaps stored in gallery and non-gallery mode are kept
     * under different keys.
     */
    static boolean isGallery = false;
    
    /**
     * Memory-Cache for Bitmap objects
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * widthOfImageView and heightOfImageView go to each BitmapWorkerTaskStream, and res supplies
     * the placeholder decoded in loadBitmap.
     */
    public ImpressionAdapter(final Context pContext, final List<TravelItem> pTravelItems, final int pItemViewId, ImageReceivedCallback callback, Resources res, int widthOfImageView, int heightOfImageView, boolean isGallery) {
    	super();
    	this.callback = callback;
        mContext = pContext;
        mTravelItems = pTravelItems;
        mItemViewId = pItemViewId;
        mInflater = LayoutInflater.from(pContext); 
        mBitmapOptions = new BitmapFactory.Options();
        this.res = res;
        this.widthOfImageView = widthOfImageView;
        this.heightOfImageView = heightOfImageView;
        ImpressionAdapter.isGallery = isGallery;
        
        // Memory-Cache initialization		
		 final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		 // Use 1/8th of the available memory for this memory cache.
		 final int cacheSize = maxMemory / 8;
		 // The limit is in kilobytes to match sizeOf. With a 64 MB heap, maxMemory is 65536 and
		 // the cache holds up to 8192 KB, evicting least recently used entries beyond that.
		 // Assigning a new cache here discards whatever earlier instances cached.
		 mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				// Above Honeycomb getByteCount is used, while older versions multiply row bytes by
				// height. A 100x100 ARGB_8888 bitmap (400 row bytes) counts as 39 KB either way.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? (bitmap.getByteCount() / 1024) : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
				
			};
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than failing.
        return mTravelItems != null ? mTravelItems.size() : 0;
    }

    @Override
    public TravelItem getItem(final int position) {
        return mTravelItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are positions, so an item's id changes when items before it shift.
        return position;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final TravelItem aTravelItem = getItem(position);

        // A recycled row is reused; only a null convertView inflates mItemViewId.
        View aView = convertView;
        if (aView == null) {
            aView = mInflater.inflate(mItemViewId, parent, false);
        }

        // Layouts without an impressionview child are taken to be the ImageView itself. That
        // ImageView, not the inflated row, is what getView returns.
        ImageView aImageView = (ImageView) aView.findViewById(R.id.impressionview);
        if (aImageView == null) {
            aImageView = (ImageView) aView;
        }
        
        //find drawable resource id by image name
        final int aResourceId = mContext.getResources().getIdentifier(aTravelItem.getImage(), "drawable", mContext.getPackageName());
        // getIdentifier returns 0 when no drawable has the item's image name, which sends the item
        // down the file and download path.
        if (aResourceId == 0) {
	    	   
	    	

			try {
				// The path is relative to the files directory: content code property, slash, image
				// name, ".jpg". Opening and closing the stream only checks that the file can be
				// opened; a failure jumps to the download branch, and loadBitmap does the actual
				// decode.
				String aFile = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE) + "/" + aTravelItem.getImage() + ".jpg";
				InputStream fis = new FileInputStream(new File(mContext.getFilesDir(), aFile));
				new BufferedInputStream(fis);
				fis.close();
				loadBitmap(aFile, aImageView);

				
			} catch (Exception exception) {
		
				TravelItem mainTravelItem = null;
				try {
					// The first item of the bundled main content supplies the content code for the
					// download. If reading fails it stays null and no download starts.
					mainTravelItem = TravelContentRepository.readContent(mContext.getResources(), R.raw.main, null).getTravelItems().get(0);
				}
				catch(Exception ex) {
					Log.d("Read Main Error", "Unable to read main.tlc");
				}
				
				
				
				
				// log error but do not bomb out here
	            Log.w(getClass().getName(), "failed to load image resource: " + aTravelItem.getImage());
	            Log.d("File I/O", "File " + aTravelItem.getImage() + ".jpg not found trying to download the file");
				// Without main.tlc there is no content code to download the image from.
				if (mainTravelItem != null) {
					// Built from the first content code of the main item and this item's image
					// name.
					String imageLink = "http://install.example/content/" + mainTravelItem.getContentcodes()[0] + "/all/" + aTravelItem.getImage() + ".jpg";


					// A placeholder is shown before the view and callback are handed to
					// ImageReceiver for the download.
					aImageView.setImageResource(R.drawable.loading_tmp);


					new ImageReceiver(imageLink, callback, aImageView, mContext);
				}

				
			}
	    	   
        } else {
        	// load image resource directly
        	final Bitmap aBitmap = BitmapFactory.decodeResource(mContext.getResources(), aResourceId, mBitmapOptions);
            // Bundled drawables are decoded synchronously on the calling thread and never enter
            // the memory cache.
            aImageView.setImageBitmap(aBitmap);
        }

        return aImageView;
    }
    
    /**
     * Null or empty lists are ignored, so no needless refresh happens. Otherwise items are
     * appended to the list given to the constructor, which must therefore be mutable and non-null,
     * and the view is told to rebind.
     */
    public void addItems(final List<TravelItem> pNew) {
        if (pNew != null && !pNew.isEmpty()) {
            mTravelItems.addAll(pNew);
            this.notifyDataSetChanged();
        }
       
    }
    
    /**
     * The file key is the path relative to the files directory. A cache hit is shown at once;
     * otherwise a task starts only if cancelPotentialWork finds no task already loading the same
     * file.
     */
    public void loadBitmap(String file, ImageView imageView) {
        final Bitmap bitmap = getBitmapFromMemCache(file);
        if (bitmap != null) {
        	Log.d("ImpressionAdapter", "load bitmap from memcache..");
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(file, imageView)) {
            final BitmapWorkerTaskStream task = new BitmapWorkerTaskStream(imageView, widthOfImageView, heightOfImageView, mContext);
            final Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_impression);
            
            AsyncDrawableStream asyncDrawable = null;
            try {
                // The AsyncDrawableStream shows the ic_impression placeholder and carries the task
                // so later calls can find it through the view. If its constructor throws
                // FileNotFoundException, the view gets a null drawable but the task still runs.
                asyncDrawable = new AsyncDrawableStream(file, bm, task, mContext);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            imageView.setImageDrawable(asyncDrawable);
        
            // load image
                task.execute(file);
        }
    }

    /**
     * Resource-id variant. A pending task with a different id is cancelled and true is returned;
     * the same id returns false so the running task is kept.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTaskRes bitmapWorkerTask = getBitmapWorkerTaskRes(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    public static boolean cancelPotentialWork(String file, ImageView imageView) {
        final BitmapWorkerTaskStream bitmapWorkerTask = getBitmapWorkerTaskStream(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            // Null-safe comparison: a null pending key matches only a null file.
            if (bitmapData == null ? file != null : !bitmapData.equals(file)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null when the view is null or its drawable is not an AsyncDrawableRes, meaning
     * nothing is pending.
     */
    public static BitmapWorkerTaskRes getBitmapWorkerTaskRes(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawableRes) {
                final AsyncDrawableRes asyncDrawable = (AsyncDrawableRes) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
    /**
     * Same lookup for stream tasks, with null meaning no AsyncDrawableStream is attached.
     */
    public static BitmapWorkerTaskStream getBitmapWorkerTaskStream(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawableStream) {
                final AsyncDrawableStream asyncDrawable = (AsyncDrawableStream) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
    
	/**
	 * With isGallery set, a key such as "c/x.jpg" is stored as "g_c/x.jpg". An existing entry
	 * under the key is left in place, so the first bitmap stored wins.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if(isGallery) {
			key = "g_" + key;
		}
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	
	
	
	/**
	 * Applies the same prefix rule as addBitmapToMemoryCache, so lookups find only entries stored
	 * while the flag had the same value.
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get((isGallery) ? "g_" + key : key);
	}

    
}

/*
 * Builds one list row per TravelItem from the menu_screen_5 layout, with a headline, an icon and,
 * when the inherited mShowDistance flag is set, a distance. getView picks the icon in stages.
 * First, findImageResource looks for a bundled drawable, using decodeDrawableName for the lookup
 * by name. If no bundled "tn_" drawable exists, getView decodes a JPEG from the app's files
 * directory under the current content code. If that decode fails, it builds a link and passes it
 * to ImageReceiver together with the callback given at construction.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * Basic adapter to render {@link TravelItem}s
 * <p>
 * Widgets needed:<br/><ul>
 * <li>ImageView icon (id=menu_screen_5_icon)
 * <li>TextView header (id=menu_screen_5_header)
 * <li>TextView distance (id= menu_screen_5_distance)
 * 
 */
public class MenuScreen5Adapter extends AbstractLocationAwareAdapter {

	/**
	 * Passed unchanged to every ImageReceiver that getView creates when a local decode fails.
	 */
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	protected TravelItem mainTravelItem;

	public MenuScreen5Adapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// A new row view is inflated on every call; pConvertView is never used, so rows are not
		// recycled.
		View aResultView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_5, pParent, false);

		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) aResultView.findViewById(R.id.menu_screen_5_icon);
		
		Log.d("Source", iconSource);
		Log.d("Image", " " + aTravelItem.getImage());
		Log.d("Icon", " "+ aTravelItem.getIcon());
		
		// Returns 0 when neither a "tn_" drawable nor a drawable named after the icon exists; in
		// that case the layout's default image stays in place.
		int aResourceId = findImageResource(aTravelItem);

		if (aImageView == null) {
			Log.d("Postition", "pos:" + pPosition);
		}
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		}

		// tn-picture or cachefile?
		
		if (aTravelItem.getImage() != null) {

			// Repeats the "tn_" lookup from findImageResource to decide whether a cached file is
			// needed: a nonzero id means the bundled thumbnail set above is final.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			
			Log.d("res-Id", " "+ aResourceId);
		
			
			// The cache is only tried when both the icon and image names are set and no bundled
			// "tn_" drawable exists; an item with an image but no icon keeps whatever
			// findImageResource chose.
			if ((aTravelItem.getIcon() != null) && (aTravelItem.getImage() != null) && (aResourceId == 0)) { // load Cache

				 
				try {

			        String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
					
					// The path is relative to the files directory; for example, content code "abc"
					// and image "bridge" give "abc/tn_bridge.jpg".
					String aFileNameNew=currentContentCode+"/"+"tn_"+aTravelItem.getImage()+".jpg";
					
					  BitmapFactory.Options opt = new BitmapFactory.Options();

			          // On phones the thumbnail file is decoded at full size.
			          opt.inSampleSize = 1;

			          if (TabletHelper.isTablet(this.getContext()))
			          {
			        	  // The name has no "tn_" prefix here; with inSampleSize 4, a 2048x1536
			        	  // file is decoded as 512x384.
			        	  aFileNameNew=currentContentCode+"/"+aTravelItem.getImage()+".jpg";
			        	  
			        	  // tablets load the full image, scaled down on decoding
			              opt.inSampleSize = 4;
			          }

					
					 // decodeFile returns null when the file is missing or cannot be decoded;
					 // setDensity on the next line then throws NullPointerException, which is what
					 // moves control into the catch block.
					 Bitmap bMap = BitmapFactory.decodeFile(new File(this.getContext().getFilesDir(), aFileNameNew).getAbsolutePath(), opt);
					  
				        // Marks the bitmap as 160 dpi, so the ImageView scales it like a
				        // medium-density drawable on denser screens.
				        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				        
				    	aImageView.setImageBitmap(bMap); 
		
				    
				} catch (Exception e) {
					// not cached locally, download the thumbnail instead
					Log.d("File I/O","File tn_"+ aTravelItem.getImage() +".jpg not found trying to download the file");

		            // Uses the same content code property as the local path, under an "all"
		            // folder, and always asks for the "tn_" thumbnail, even on tablets.
		            String aLink="http://install.guide-content.example/content/"+TTG_App.loadProp(this.getContext(), TTG_App.PROP_CONTENTCODE)+"/all/tn_"+aTravelItem.getImage()+".jpg";
		            Log.d("Image", aLink);
		            
   		         new ImageReceiver(aLink, imageRenderCallback, aImageView, super.getContext());
		                    
					
				}
				
		
			}
		
		
		}// image

		((TextView) aResultView.findViewById(R.id.menu_screen_5_header)).setText(aTravelItem.getHeadline());
    
		// only show if active
		if (mShowDistance) {
			// Visibility is only touched inside this branch; when mShowDistance is false the
			// distance view keeps its layout state.
			TextView aTextView = (TextView) aResultView.findViewById(R.id.menu_screen_5_distance);
			
			
			// only set if location available, else hide
			if(aTravelItem.getLatitude() != null) {
				// Only the latitude is checked to decide whether the item has a position.
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
				
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}

		return aResultView;
	}

	/**
	 * get {@link TravelItem} at specific position and return it.
	 * 
	 * @param pPosition The position of the item within the adapter's data set.
	 * @return The {@link TravelItem} at the specific position.
	 */
	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Lookup order: "tn_"+image first, then the icon name as given; 0 means neither was found. For
	 * example, image "bridge" and icon "museum" try tn_bridge, then museum.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getImage() != null) {
		aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}

		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
					getContext().getPackageName());
		}
		
		return aIdentifier;
	}

	/**
	 * A null prefix counts as empty. getIdentifier returns 0 for an unknown name and a warning is
	 * logged, so a missing "tn_" drawable is logged twice per getView: once through
	 * findImageResource and once from the direct call.
	 */
	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		int aIdentifier = getContext()
				.getResources()
				.getIdentifier(
						(pPrefix == null ? "" : pPrefix) + pResourceName,
						"drawable",
						getContext().getPackageName());

		if (aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}

		return aIdentifier;
	}
}

/*
 * Extends MenuScreen2Adapter with a trailing button row. The row at position count-1 is inflated
 * from button_list, and its new_my_guide button gets the click listener given at construction.
 * Every other position is drawn as a travel item from the menu_screen_2 layout, with headline,
 * category and optional distance. Item icons come from the inherited findImageResource, else from
 * a "tn_" JPEG in the app's files directory, else from a link passed to ImageReceiver that is
 * built from the first content code of mainTravelItem.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * Basic adapter to render {@link TravelItem}s
 * <p>
 * Widgets needed:<br/><ul>
 * <li>ImageView icon (id=menu_screen_2_icon)
 * <li>TextView header (id=menu_screen_2_header)
 * <li>TextView cat (id=menu_screen_2_cat)
 * <li>TextView distance (id= menu_screen_2_distance)
 * 
 */
public class MenuScreenMyGuideAdapter extends MenuScreen2Adapter {


	private static final long serialVersionUID = 1L;
	private TravelItem highlightItem;
	/**
	 * Sets where the button row appears: count 5 puts the button at position 4.
	 */
	private int count=0;
	/**
	 * Attached to the new_my_guide button each time the button row is inflated.
	 */
	View.OnClickListener clickL;


	public MenuScreenMyGuideAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource, int count,View.OnClickListener clickL) {
		super(pContext, pTextViewResourceId, pObjects, imageRenderCallback, iconSource);
		this.clickL = clickL;
		this.count=count;
		Log.d("MenuScreenMyGuideAdapter", "MenuScreenMyGuideAdapter");
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		//add an "new my guide" button!
		View aResultView=null;
		
		// getItem is not called for the button position, so whatever item sits at count-1 is not
		// shown.
		if(count-1==pPosition){
			
			aResultView = LayoutInflater.from(getContext()).inflate(R.layout.button_list, pParent, false);
			Button button = (Button)aResultView.findViewById(R.id.new_my_guide);
			
			button.setOnClickListener(clickL);
			
		}else{
		

			aResultView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
	
			TravelItem aTravelItem = getItem(pPosition);
	
			ImageView aImageView = (ImageView) aResultView.findViewById(R.id.menu_screen_2_icon);
			
			Log.d("Source", iconSource);
			Log.d("Image", " " + aTravelItem.getImage());
			Log.d("Icon", " "+ aTravelItem.getIcon());
			Log.d("pConvertView", aResultView.toString());
			
			int aResourceId = findImageResource(aTravelItem);
	
			// The null check on the view means a layout without the icon view does not fail at
			// this step.
			if (aResourceId != 0 && aImageView != null) {
				aImageView.setImageResource(aResourceId);
			}
	
			// tn-picture or cachefile?
			
			if (aTravelItem.getImage() != null) {
	
				aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
				
				Log.d("res-Id", " "+ aResourceId);
			
				
				// Unlike the parent path, the cache is tried whenever an image name is set and no
				// bundled "tn_" drawable exists, regardless of the icon.
				if ( (aTravelItem.getImage() != null) && (aResourceId == 0)) { // load Cache
	
					 
					try {
	
				        String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
						
						String aFileNameNew=currentContentCode+"/"+"tn_"+aTravelItem.getImage()+".jpg";
						
						  BitmapFactory.Options opt = new BitmapFactory.Options();
	
				          // There is no tablet branch here: the "tn_" thumbnail file is always
				          // decoded at full size.
				          opt.inSampleSize = 1;
	
						
						 // A missing or undecodable file makes decodeFile return null; setDensity
						 // then throws NullPointerException, and the catch block handles the
						 // download.
						 Bitmap bMap = BitmapFactory.decodeFile(new File(this.getContext().getFilesDir(), aFileNameNew).getAbsolutePath(), opt);
						  
	
					        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					        
					    	aImageView.setImageBitmap(bMap); 
						    
					} catch (Exception e) {
						// not cached locally, download the thumbnail instead
						Log.d("File I/O","File tn_"+ aTravelItem.getImage() +".jpg not found trying to download the file");
	
			            // mainTravelItem must be set and must hold at least one content code
			            // whenever this fallback runs. The link takes its code from there, while
			            // the local path above uses the content code property.
			            String aLink="http://install.guide-content.example/content/"+mainTravelItem.getContentcodes()[0]+"/all/tn_"+aTravelItem.getImage()+".jpg";
			            Log.d("Image", aLink);
			            
	   		         new ImageReceiver(aLink, imageRenderCallback, aImageView, super.getContext());
			                    
						
					}
					
			
				}
			
			
			}// image
	
			((TextView) aResultView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());

			((TextView) aResultView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());
		
			// only show if active
			if (mShowDistance) {
				TextView aTextView = (TextView) aResultView.findViewById(R.id.menu_screen_2_distance);
				
				
				// only set if location available, else hide
				if(aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				} else {
					aTextView.setVisibility(View.GONE);
				}
			}
		}

		return aResultView;
	}

}

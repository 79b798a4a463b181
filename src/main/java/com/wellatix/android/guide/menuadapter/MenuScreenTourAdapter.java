/*
 * Renders a tour as alternating rows for a PinnedSectionListView. Even positions (0, 2, 4, ...)
 * are pinned section rows with a number icon, headline and distance. Odd positions are item rows
 * with a picture and a description. getItemViewType and getView use the same parity rule, so both
 * must change together. The section row at focusedItem shows the "f_menu_icon_" variant of its
 * number icon. Item pictures come from a bundled drawable found by findImageResource, else from a
 * JPEG in the app's files directory, else from a link passed to ImageReceiver.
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

import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * Basic adapter to render {@link TravelItem}s of a tour, with pinned section rows
 * <p>
 * Widgets needed:<br/><ul>
 * <li>ImageView icon (id=menu_screen_tour_icon)
 * <li>TextView header (id=menu_screen_tour_header)
 * <li>TextView description (id=menu_screen_tour_description)
 * <li>TextView distance (id= menu_screen_tour_distance)
 * 
 */
public class MenuScreenTourAdapter extends AbstractLocationAwareAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

	
    /**
     * View type codes returned by getItemViewType; only SECTION rows are pinned.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    

	/**
	 * Must be set, with at least one content code, before an item row falls back to a download,
	 * because the link is built from its first content code.
	 */
	protected TravelItem mainTravelItem;

	/**
	 * Passed unchanged to each ImageReceiver created after a failed local decode; the constructor
	 * does not set it.
	 */
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	/**
	 * Adapter position of the focused section row, 0 by default. Only section positions are
	 * compared with it, so an odd value leaves every section unfocused.
	 */
	protected int focusedItem = 0;
	
	 
	public int getFocusedItem() {
		return focusedItem;
	}



	/**
	 * Does not notify the list; the new focus appears once the rows are bound again.
	 */
	public void setFocusedItem(int focusedItem) {
		this.focusedItem = focusedItem;
	}



	public MenuScreenTourAdapter(Context pContext, int pTextViewResourceId,
			final List<TravelItem> pObjects, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.iconSource = iconSource;

	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {


		// the first and every even position is a section row
		boolean section;
        // Position 0 is already covered by the parity test; for example, position 3 is an item row
        // and 4 is a section row.
        if (pPosition==0)section=true;
        else section=(pPosition%2==0 ? true : false);
        

		TravelItem aTravelItem = getItem(pPosition);

		if (section) {
			
			 // A fresh view replaces the convert view on every call.
			 pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_tour_section, pParent, false);
					
				// Number icons and focus state are only set when a filename exists; otherwise the
				// layout defaults stay.
				if (aTravelItem.getFilename() != null) {
					
					    ImageView nImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_numbericon);
					    ImageView nImageViewFocus = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_numbericon_focus);
					        
						// For example, filename "3" selects drawables menu_icon_3 and
						// f_menu_icon_3.
						nImageView.setImageResource(getContext().getResources().getIdentifier(
						"menu_icon_"+aTravelItem.getFilename(), "drawable", getContext().getPackageName()));
						nImageViewFocus.setImageResource(getContext().getResources().getIdentifier(
						"f_menu_icon_"+aTravelItem.getFilename(), "drawable", getContext().getPackageName()));
						
					
				    Log.d("Alex","View Pos angefragt: "+pPosition+" Fokus auf: "+focusedItem);
				    // Exactly one of the two number icons is visible, and the view tag records the
				    // same state as a string.
				    if (pPosition != focusedItem) {
						nImageView.setVisibility(View.VISIBLE);
						nImageViewFocus.setVisibility(View.GONE);
						pConvertView.setTag("Nofocus");
				    }
				    if (pPosition == focusedItem) {
						nImageView.setVisibility(View.GONE);
						nImageViewFocus.setVisibility(View.VISIBLE);
						pConvertView.setTag("Focus");
				    }
				
				}

			 ((TextView) pConvertView.findViewById(R.id.menu_screen_tour_header)).setText(aTravelItem.getHeadline());
		 
			
			// only show if active
			if (mShowDistance) {
				TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_tour_distance);
				// only set if location available, else hide
				if(aTravelItem.getLatitude() != null) {
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
					} 
				else { aTextView.setVisibility(View.GONE); }
				}
			}
			
			
		
		// Runs for odd positions only; section is not changed by the branch above.
		if (!section) {
		
		 pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_tour, pParent, false);
		
		
		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_tour_icon);
		
		Log.d("Source", "MenuScreenTourAdapter " + iconSource);
		Log.d("Image", "MenuScreenTourAdapter " + aTravelItem.getImage());
		Log.d("Icon", "MenuScreenTourAdapter " + aTravelItem.getIcon());
		
		// This class's findImageResource also tries an "img_" prefixed icon name; see below.
		int aResourceId = findImageResource(aTravelItem);

		if (aImageView == null) {
			Log.d("Postition", "pos:" + pPosition);
		}
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		}

		// tn-picture or cachefile?
		
		if (aTravelItem.getImage() != null) {

			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			
			Log.d("res-Id", " "+ aResourceId);
		
			
			// The cache is only tried when both the icon and image names are set and no bundled
			// "tn_" drawable exists.
			if ((aTravelItem.getIcon() != null) && (aTravelItem.getImage() != null) && (aResourceId == 0)) { // load Cache

				 
				try {

			        BitmapFactory.Options opt = new BitmapFactory.Options();

			        String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
					
					String aFileNameNew=currentContentCode+"/"+"tn_"+aTravelItem.getImage()+".jpg";

			          // Both branches decode at full size; the only difference is that tablets
			          // read the file without the "tn_" prefix.
			          if (TabletHelper.isTablet(this.getContext()))
			          {
			        	  aFileNameNew=currentContentCode+"/"+aTravelItem.getImage()+".jpg";
			        	  opt.inSampleSize = 1;
			          }
			          else
			          {
			        	  opt.inSampleSize = 1;
			          }
					

					
				   // A missing file makes decodeFile return null, so setDensity throws and the
				   // catch block builds the link.
				   Bitmap bMap = BitmapFactory.decodeFile(new File(this.getContext().getFilesDir(), aFileNameNew).getAbsolutePath(), opt);
					  
				        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				        
				    	aImageView.setImageBitmap(bMap); 
				    
				} catch (Exception e) {
					// not cached locally, download the thumbnail instead
					Log.d("File I/O","File tn_"+ aTravelItem.getImage() +".jpg not found trying to download the file");

			            // The link always asks for the "tn_" thumbnail, even where a tablet looked
			            // for the full image locally.
			            String aLink="http://install.guide-content.example/content/"+mainTravelItem.getContentcodes()[0]+"/all/tn_"+aTravelItem.getImage()+".jpg";
			            Log.d("Image", aLink);
			            
	   		         new ImageReceiver(aLink, imageRenderCallback, aImageView, super.getContext());
			                    
						
					}		
			
			
			}
		
		
		
		}// image

		((TextView) pConvertView.findViewById(R.id.menu_screen_tour_description)).setText(aTravelItem.getDescription());
    
		// The offset is seven times the description text size in pixels; for example, 14 px text
		// gives 98.
		float textgroesse =((TextView) pConvertView.findViewById(R.id.menu_screen_tour_description)).getTextSize();
		int abstand = (int)( 7.0f * textgroesse); 
		// Only the last position gets the spacer, and only when that position is an item row: with
		// 6 rows, position 5 qualifies. With an odd count the last row is a section, so no spacer
		// is shown.
		if (pPosition == this.getCount()-1) {
			View lastspace = pConvertView.findViewById(R.id.menu_screen_tour_lastspace);
			ViewGroup.LayoutParams layout = lastspace.getLayoutParams();
			// Makes the spacer the parent's measured height minus the offset; for example, 1200 -
			// 98 = 1102 px of space below the last item.
			layout.height = pParent.getMeasuredHeight()-abstand;
			lastspace.setLayoutParams(layout);
			lastspace.setVisibility(View.VISIBLE);
		}
		}
		
		return pConvertView;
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
	 * Lookup order: "tn_"+image, then "img_"+icon, then the icon name as given. For example, icon
	 * "museum" tries img_museum before museum; 0 means none was found.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getImage() != null) {
		aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}

		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier("img_"+pTravelItem.getIcon(), "drawable",
					getContext().getPackageName());
			if (aIdentifier==0)
			{
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
					getContext().getPackageName());
			}
		}
		
		return aIdentifier;
	}

	/**
	 * A null prefix counts as empty; a 0 result from getIdentifier means no drawable by that name,
	 * and it is logged as a warning.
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

	
	 @Override
     public int getItemViewType(int position) {
         // Uses the same even-position rule as getView; the position == 0 test is already covered
         // by the parity check.
         return (position == 0 || position%2 == 0) ? SECTION : ITEM;
     }

     @Override
     public boolean isItemViewTypePinned(int viewType) {
         // PinnedSectionListView keeps only section rows pinned.
         return viewType == SECTION;
     }

     @Override
     public int getViewTypeCount() {
         // Two view types, matching ITEM and SECTION.
         return 2;
     }

}

/*
 * Grid form of the start screen that fills numbered slots from a start menu content file, chosen
 * by device type and by whether tour files exist in app storage. initIconsAndActions picks the
 * content, queues an intent lookup per item and hands items to initIconAndAction for slots 1 to 9
 * and to initIconAndActionSecondNavi for slots 10 to 12. Each slot initIconAndAction fills gets a
 * click handler that shows AR info or launches the intent from lookupContext, a state-dependent
 * icon background and the item's headline. On phones whose screen is under 800 pixels high the
 * header image is hidden.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class StartActivityGrid extends StartActivityGrid_Base {

	@Override
	protected void setGridLayoutBackground(){
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The header image is hidden only on non-tablets whose current display height is below 800
		// pixels; the metrics follow the current orientation, so a phone in landscape can also
		// hide it.
		if(!TabletHelper.isTablet(getApplicationContext())){ 
			if (metrics.heightPixels<800){
			ImageView img = (ImageView) findViewById(R.id.start_header_image_view);
			img.setVisibility(View.GONE);}
		}
		Log.e("Hoehe"," "+metrics.heightPixels);
	}
	
	
	@Override
	public void initIconsAndActions() {

		List<TravelItem> aStartLinks = Collections.emptyList();

		try {
			// try to load optional custom start links
			TravelContent aStartContent = null;
			
			
			//take tablet content only in tablets
			if(TabletHelper.isTablet(getApplicationContext())){
				// Tablets try the tablet menu file first; a throw is only logged, and a null
				// result or one without items falls through to the bundled resources.
				try {
					aStartContent = TravelContentRepository.readContent(getApplicationContext(), "gttg2_tablet_start_menu_travel_android.tlc", null);
				} catch (Exception e) {
					Log.d("StartActivityGrid", "gttg2_tablet_start_menu_travel_android.tlc not found in destination files. Take the raw one");
				}
				if (aStartContent == null || aStartContent.getTravelItems() == null) {
		            // take default predefined content
					String filenamePlusCode = TTG_App.loadProp(StartActivityGrid.this, TTG_App.PROP_CONTENTCODE)+"/"+"top_tours.tlc";
					String filenamePlusCodeDe =TTG_App.loadProp(StartActivityGrid.this, TTG_App.PROP_CONTENTCODE)+"/"+"top_tours_de.tlc";
									
					// The tour variant is chosen when either top_tours.tlc or top_tours_de.tlc
					// exists under the content-code folder in getFilesDir, e.g. with content code
					// X the files X/top_tours.tlc or X/top_tours_de.tlc.
					if(!(new File(getFilesDir(),filenamePlusCode).exists()) && !(new File(getFilesDir(),filenamePlusCodeDe).exists())){
						Log.d("StartActivityGrid","take gttg2_tablet_start_menu_travel without tours");
						aStartContent = TravelContentRepository.readContent(getResources(), R.raw.gttg2_tablet_start_menu_travel, null);
					}else{
						// Take different startscreen data to support tours
						Log.e("StartActivityGrid","take gttg2_tablet_start_menu_travel_tour");
						aStartContent = TravelContentRepository.readContent(getResources(), R.raw.gttg2_tablet_start_menu_travel_tour, null);
					}
		
				}
			}
			else{

					// Phones skip the file read and choose between the two bundled phone menus by
					// the same tour-file check.
					String filenamePlusCode = TTG_App.loadProp(StartActivityGrid.this, TTG_App.PROP_CONTENTCODE)+"/"+"top_tours.tlc";
				
					String filenamePlusCodeDe =TTG_App.loadProp(StartActivityGrid.this, TTG_App.PROP_CONTENTCODE)+"/"+"top_tours_de.tlc";
					if(!(new File(getFilesDir(),filenamePlusCode).exists()) && !(new File(getFilesDir(),filenamePlusCodeDe).exists())){
						Log.d("StartActivityGrid","take gttg2_start_menu_travel without tours");
						aStartContent = TravelContentRepository.readContent(getResources(), R.raw.gttg2_start_menu_travel, null);
					}else{
						// Take different startscreen data to support tours
						Log.e("StartActivityGrid","take gttg2_start_menu_travel_tour");
						aStartContent = TravelContentRepository.readContent(getResources(), R.raw.gttg2_start_menu_travel_tour, null);				
					}
			}

			aStartLinks = aStartContent.getTravelItems();

			// count is the 1-based slot number: items 1 to 9 go to initIconAndAction, 10 to 12 to
			// initIconAndActionSecondNavi, and the 13th item returns from the method before any
			// work, so later items get neither a lookup nor a slot.
			int count = 1;

			for (final TravelItem aTravelItem : aStartLinks) {
				if (count > 12) {
					return;
				} // at most 12 nav items
				
				// preload context for all start items parallel so
				// detection of supported applications does not lock UI
				new Handler().post(new Runnable() {
					// Each lookup is queued on the main thread and runs after this method returns.
					public void run() {
						lookupContext(aTravelItem);
					}
				});
				if(count< 10){
				initIconAndAction(count, aTravelItem);
				count++;
				} else {
					initIconAndActionSecondNavi(count, aTravelItem);
					count++;
					
				}
			}

		} catch (final Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}
	}

	@Override
	public void initIconAndAction(int count, final TravelItem pTravelItem) {
	
		// Slot views are found by name, so count 3 resolves the id start3; getIdentifier returns 0
		// if the layout defines no such id.
		int viewresourceID = getResources().getIdentifier("start" + count, "id", getPackageName());
		
		final View aView = findViewById(viewresourceID);

		aView.setClickable(true);
		aView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ImageView img = (ImageView) v.findViewById(R.id.start_icon);
				// AR items go to showArInfo unless the PROP_AR_INFO property is "no"; every other
				// item resolves its intent again on each click.
				if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar")
						&& !TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_AR_INFO).equals("no")) {
					showArInfo(pTravelItem);
				} else {
					Intent anIntent = lookupContext(pTravelItem);
					// lookupContext can return null, and then nothing opens.
					if (anIntent == null) {
						return;
					}
					// Intents with ACTION_SEARCH open the search dialog instead of being started.
					if (anIntent.getAction() != null && anIntent.getAction().equals(Intent.ACTION_SEARCH)) {
						onSearchRequested();
					} else {
						// Only the two map activities get show_filter set to true; an intent
						// without a component skips this check.
						if (anIntent.getComponent() != null
								&& (anIntent.getComponent().getClassName().equals(PoiMapActivity.class.getName()) || anIntent
										.getComponent().getClassName()
										.equals(PoiMapActivityOffline.class.getName()))) {
							anIntent.putExtra("show_filter", true);
						}
						startActivity(anIntent);
					}
				}
			}
		});


		ImageView img = (ImageView) aView.findViewById(R.id.start_icon);
		int aIconResourceId=0;
		int aFocusIconResourceId=0;
		// Drawable names differ by device: tablets use <icon>2x and focus_<icon>2x, phones
		// s_<icon>2x and s_focus_<icon>2x; for icon map a phone looks up s_map2x and
		// s_focus_map2x.
		if (pTravelItem.getIcon() != null) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
		    Log.e("DENSITY","DesnsityDPI: "+metrics.densityDpi+" Desnsity:"+metrics.density +" DensityScaled:"+metrics.scaledDensity);
		    
			if(TabletHelper.isTablet(getApplicationContext())){
				aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon()+"2x", "drawable", getPackageName());
				aFocusIconResourceId = getResources().getIdentifier("focus_"+pTravelItem.getIcon()+"2x", "drawable", getPackageName());
			} else {
				aIconResourceId = getResources().getIdentifier("s_"+pTravelItem.getIcon()+"2x", "drawable", getPackageName());
				aFocusIconResourceId = getResources().getIdentifier("s_focus_"+pTravelItem.getIcon()+"2x", "drawable", getPackageName());
			}
		}
		
		Log.d("GTTG", "GTTG start " + pTravelItem.getIcon() + "  aIconResourceId " + aIconResourceId
				+ " aFocusIconResourceId " + aFocusIconResourceId);


		TextView label = (TextView) aView.findViewById(R.id.start_label);
		StateListDrawable gridButton = new StateListDrawable();
		// If an item has no icon, or a drawable name is missing, the id stays 0 and the label gets
		// no icon, since getDrawable would throw for it.
		if (aIconResourceId != 0 && aFocusIconResourceId != 0) {
			// The pressed and selected entries come before the empty catch-all set, since
			// StateListDrawable uses the first state set the view matches.
			gridButton.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(aFocusIconResourceId));
			gridButton.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(aFocusIconResourceId));
			gridButton.addState(new int[0], getResources().getDrawable(aIconResourceId));
			gridButton.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(aFocusIconResourceId));
		}

		// Padding is read before setBackgroundDrawable, which can replace it with the drawable's
		// padding, and is restored only on tablets.
		int pL = label.getPaddingLeft();
		int pT = label.getPaddingTop();
		int pR = label.getPaddingRight();
		int pB = label.getPaddingBottom();
		label.setBackgroundDrawable(gridButton);
		if(TabletHelper.isTablet(getApplicationContext())){
			label.setPadding(pL, pT, pR, pB);
		}

	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);


		label.setText(pTravelItem.getHeadline());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Recycles the bitmap of a BitmapDrawable and then detaches the drawable; a null view is left
     * alone, and any other drawable is only detached.
     */
    private void cleanImage(ImageView pImageView){
        
        if (pImageView != null) {
           Drawable drawable = pImageView.getDrawable();
           if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if ( bitmap != null) {
                    Log.d("TOC","Splash Recycle image");
                    bitmap.recycle();
                }
           }
           pImageView.setImageDrawable(null);
        }
  
    }
    

	
	
}

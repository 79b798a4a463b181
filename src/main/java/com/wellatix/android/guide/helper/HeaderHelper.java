/*
 * Builds an optional header for a ListActivity's list from an intro TravelItem: an image and a
 * description that can be expanded. The image comes from the app files directory under the current
 * content code, then from a bundled drawable with the same name, and otherwise is downloaded by
 * ImageReceiver, which delivers the result through onImageReceived on the UI thread. onClick
 * switches the image between full and quarter screen height and the text between 3 and 100 lines,
 * keeping the state in "min"/"max" view tags.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

public class HeaderHelper implements View.OnClickListener,ImageReceivedCallback{
	
	/**
	 * Set by initImage and initExpand; onClick compares clicked views with them.
	 */
	ImageView mMainImage,mExpandImage;
	
	TextView mMainText;
	
	ListActivity mActivity;
	
	
	
	/**
	 * Konstruktor
	 * @param pActivity
	 */
		public HeaderHelper(ListActivity pActivity) {
			super();
			this.mActivity = pActivity;
		}
		
		/**
		 * Does nothing if the activity has no header view.
		 */
		public static void hideApplicationHeader(Activity pActivity) {
			
			View	aView = pActivity.findViewById(R.id.header);
			
			if(aView!=null){
				aView.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Adds nothing if the item is null or has neither an image nor a description. The header
		 * is added, not selectable, only if initImage or initExpand reports content; an image that
		 * is still downloading counts as no content, so with no description the header is left
		 * out.
		 */
		public void setupHeader(TravelItem pIntroItem) {
			
			//check wether to display an header at all
			if(pIntroItem==null||(pIntroItem.getImage()==null&&pIntroItem.getDescription()==null)) return ;
			
			//inflate header view
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);
			
			//setup image
			boolean aShow = initImage(aHeaderView, pIntroItem);
			
			//setup description
			aShow|=initExpand(aHeaderView, pIntroItem);
			
			//if any was set
			if(aShow){
				mActivity.getListView().addHeaderView(aHeaderView,null,false);
			}
			
		}
		
		
		/**
		 * initializes header with ads
		 * @param pIntroItem
		 */
		public void setupHeaderWithAd(TravelItem pIntroItem) {
		
			// Same steps as setupHeader, using the content_main_header_ad layout, in which
			// initImage and initExpand look for the same view ids.
			if(pIntroItem==null||(pIntroItem.getImage()==null&&pIntroItem.getDescription()==null)) return ;
			
			//inflate header view
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header_ad, null);
			
			//setup image
			boolean aShow = initImage(aHeaderView, pIntroItem);
			
			//setup description
			aShow|=initExpand(aHeaderView, pIntroItem);
			
			//if any was set
			if(aShow){
				mActivity.getListView().addHeaderView(aHeaderView,null,false);
			}
			
		}
		
		
		/**
		 * initializes main image
		 * @return true if successfull
		 */
		private boolean initImage(View pHeaderView,TravelItem pIntroItem) {
			ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
			
			boolean aShow = false;
			
			if(aImageView!=null){
				
				if(pIntroItem.getImage()!=null){
							//First try the storage
							
						try {
							
							String currentContentCode = TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
							
							String aFileNameNew=currentContentCode+"/"+pIntroItem.getImage() + ".jpg";
							// decodeFile returns null for a missing or unreadable file, so
							// setDensity throws and control moves to the drawable and download
							// fallback in the catch block.
							Bitmap bMap = BitmapFactory.decodeFile(new File(mActivity.getApplicationContext().getFilesDir(),aFileNameNew).getAbsolutePath());
							  
							// Marks the bitmap as default (160 dpi) density, so the ImageView
							// scales it by that density.
							bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
							Log.e("density ",
							""+mActivity.getApplicationContext().getResources().getDisplayMetrics().densityDpi);
							aImageView.setImageBitmap(bMap);
							
							mMainImage = aImageView;
							aShow = true;
							
							
						} catch (Exception e) {
							
							//then a bundled drawable, finally a download
							int aIdentifier = mActivity.getResources().getIdentifier(pIntroItem.getImage(), "drawable", mActivity.getPackageName());
							
							// getIdentifier returns 0 when no drawable has this name.
							if(aIdentifier!=0){
									aImageView.setImageResource(aIdentifier);
									
									mMainImage = aImageView;
									aShow = true;
																	
							}else{
								
								String currentContentCode = TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
								
								String imageLink = "http://install.guide.example/content/"+currentContentCode+"/all/"+pIntroItem.getImage()+".jpg";
								
								// For a download, aShow stays false, so the image view is hidden
								// below and mMainImage is not set; the displayer arrives later
								// through onImageReceived.
								new ImageReceiver(imageLink, this, aImageView, mActivity);
								
								
							}
							
						}
						
							
						
				}
				
				//make the image visible only if at least one image is loaded
				
				if(aShow){
					aImageView.setVisibility(View.VISIBLE);
				}else{
					aImageView.setVisibility(View.GONE);
				}
				
			}
			
			return aShow;
			
		}

		
		
		
		/**
		 * init the expandable header view
		 * @param pHeaderView
		 * @param pIntroItem
		 * @return true if successfull
		 */
		private boolean initExpand(View pHeaderView,TravelItem pIntroItem) {
			
			boolean aShow = false;
			
			View aView = pHeaderView.findViewById(R.id.contentmainheader);
			
			if(pIntroItem.getDescription()!=null){
					
					ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
					// The description starts collapsed; onClick reads this tag to decide which way
					// to switch.
					aImageView.setTag("min");
					aImageView.setImageResource(R.drawable.expander_ic_minimized);
							
					mExpandImage = aImageView;
					
					mExpandImage.setOnClickListener(this);
					
					TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
					aTextView.setText(pIntroItem.getDescription());
					
					
					mMainText = aTextView;
					
					mMainText.setOnClickListener(this);
					
					aView.setVisibility(View.VISIBLE);
					
					aShow = true;
					
			}else{
				
				aView.setVisibility(View.GONE);
				
			}
			
			return aShow;
		}
		

		
		
		
		
		//implement view listener
		@Override
		public void onClick(View view) {
			
			
			
			// A click on the image changes its height; any other click, on the expand icon or the
			// text, changes the description. On a 1600-pixel-high display the collapsed image is
			// limited to 400.
			if(view.equals(mMainImage)){
				//toggle image height
				
				int aHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
				if("min".equals(mMainImage.getTag())){
					mMainImage.setTag("max");
					mMainImage.setMaxHeight(aHeight);
					
				}else{
					
					mMainImage.setTag("min");
					mMainImage.setMaxHeight(aHeight/4);
				}
				
				mMainImage.requestLayout();
				
				return;
			}
			
			//toggle expand icon
			if("min".equals(mExpandImage.getTag())){
				
				mExpandImage.setTag("max");
				mExpandImage.setImageResource(R.drawable.expander_ic_maximized);
				
				// 100 lines counts as expanded and 3 as collapsed.
				mMainText.setMaxLines(100);
				
			}else{
				
				mExpandImage.setTag("min");
				mExpandImage.setImageResource(R.drawable.expander_ic_minimized);
				
				mMainText.setMaxLines(3);
				
			}
			
		}


		/**
		 * Connection errors are ignored, so a download that fails leaves the image hidden.
		 */
		@Override
		public void onConnectionError(Exception pException) {

		}

		@Override
		public void onImageReceived(ImageDisplayer pDisplayer) {
			// Runs the displayer on the UI thread, where view updates have to happen.
			mActivity.runOnUiThread(pDisplayer);
		}
	
	
}

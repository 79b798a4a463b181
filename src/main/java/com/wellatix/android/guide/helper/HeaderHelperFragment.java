/*
 * Builds an optional header for a ListFragment's list from a TravelItem's image and description.
 * setupHeader and setupHeaderWithAd differ only in the layout they inflate. Each asks initImage
 * and initExpand to fill the header, and adds the header only if at least one of them showed
 * something. The image is read first from the app's files under the current content code, and then
 * from a drawable of the same name. The fields keep the views that were filled, for later use by
 * the fragment.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ListFragment;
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

public class HeaderHelperFragment {
    /**
     * Set by initExpand to the expander icon; its tag holds the "min" state.
     */
    ImageView mExpandImage;
    /**
     * Set by initImage only when an image was actually shown.
     */
    ImageView mMainImage;
    /**
     * Set by initExpand to the view holding the description text.
     */
    TextView mMainText;

    /**
     * Supplies both the Activity for resources and inflation and the ListView that receives the
     * header.
     */
    ListFragment mListFragment;

    public HeaderHelperFragment(ListFragment listFragment) {
        this.mListFragment = listFragment;
    }

    /**
     * Removes the activity's own R.id.header view from layout, if the current layout has one.
     */
    public static void hideApplicationHeader(Activity pActivity) {
        View aView = pActivity.findViewById(R.id.header);
        if (aView != null) {
            aView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the item is null or has neither an image nor a description. On older
     * Android versions a header must be added before the list's adapter is set.
     */
    public void setupHeader(TravelItem pIntroItem) {
    	Log.d("HeaderHelperFragment", "setupHeader");

        if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
            View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header, null);

            boolean aShow = false;
            // The non-short-circuit |= makes both init calls run, so the text is filled even after
            // the image succeeded.
            aShow |= initImage(aHeaderView, pIntroItem);
            aShow |= initExpand(aHeaderView, pIntroItem);

            if (aShow) {
                // Passing false makes the header non-selectable, so taps on it do not count as
                // list item clicks.
                mListFragment.getListView().addHeaderView(aHeaderView, null, false);
            }
        }
    }
    
    /**
     * Same flow as setupHeader, but inflates the layout variant meant for an ad.
     */
    public void setupHeaderWithAd(TravelItem pIntroItem) {

        if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
            View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header_ad, null);

            boolean aShow = false;
            aShow |= initImage(aHeaderView, pIntroItem);
            aShow |= initExpand(aHeaderView, pIntroItem);

            if (aShow) {
                mListFragment.getListView().addHeaderView(aHeaderView, null,
                        false);
            }
        }
    }

    /**
     * Returns true only when a bitmap or drawable was set. The image view is hidden otherwise, and
     * left alone if the layout lacks it.
     */
    private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
        ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
        boolean aShow = false;
        if (aImageView != null) {
            if (pIntroItem.getImage() != null) {
            	try {
            		String currentContentCode = TTG_App.loadProp(mListFragment.getActivity().getApplicationContext(),
            				TTG_App.PROP_CONTENTCODE);
            		// The path matches the one ImageDisplayer writes, for example
            		// <filesDir>/<contentcode>/harbour.jpg for image "harbour".
            		String aFileNameNew = currentContentCode +
            		"/" + pIntroItem.getImage() + ".jpg";
                	Bitmap bMap = BitmapFactory.decodeFile(new File(mListFragment
    						.getActivity().getApplicationContext()
    						.getFilesDir(), aFileNameNew).getAbsolutePath());
                	// A missing file makes decodeFile return null, so this call throws and the
                	// catch tries the drawable instead. DENSITY_DEFAULT marks the bitmap as
                	// baseline density, so it is scaled up on denser screens.
                	bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                	Log.e("density ", ""+mListFragment.getActivity().getApplicationContext().
                			getResources().getDisplayMetrics().densityDpi);
                	aImageView.setImageBitmap(bMap);
                    mMainImage = aImageView;
                    aShow = true;
            	} catch (Exception e) {
	                int aIdentifier = mListFragment.getActivity().getResources().getIdentifier(pIntroItem.getImage(), "drawable",
	                        mListFragment.getActivity().getPackageName());
	
	                // getIdentifier returns 0 when no drawable of that name exists, and then the
	                // image stays hidden.
	                if (aIdentifier != 0) {
	                    aImageView.setImageResource(aIdentifier);
	                    mMainImage = aImageView;
	                    aShow = true;
	                }
            	}
            }
            if (aShow) {
                aImageView.setVisibility(View.VISIBLE);
            } else {
                aImageView.setVisibility(View.GONE);
            }
        }
        return aShow;
    }

    /**
     * Shows the header's text block with the description and a collapsed expander icon, or hides
     * the block when there is no description.
     */
    private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
        View aView = pHeaderView.findViewById(R.id.contentmainheader);

        boolean aShown = false;
        if (pIntroItem.getDescription() != null) {
            ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
            // "min" together with the minimized icon marks the text as collapsed.
            aImageView.setTag("min");
            aImageView.setImageResource(R.drawable.expander_ic_minimized);
            mExpandImage = aImageView;

            TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
            aTextView.setText(pIntroItem.getDescription());
            mMainText = aTextView;

            aView.setVisibility(View.VISIBLE);
            aShown = true;
        } else {
            aView.setVisibility(View.GONE);
        }

        return aShown;
    }
}

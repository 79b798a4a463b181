/*
 * Binds TravelItems to menu rows with an icon, headline, category and, when mShowDistance is set,
 * a distance. findImageResource resolves the icon as a bundled drawable in the order "tn_<image>",
 * "img_<icon>", then "<icon>". If the item has both an image and an icon but no bundled "tn_"
 * drawable, a JPEG is decoded from the app's files directory under the current content-code
 * folder. If that decode fails, an ImageReceiver download is started instead. Each call inflates a
 * fresh row and ignores the convert view.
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

public class MenuScreen2Adapter extends AbstractLocationAwareAdapter {

	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;

	/**
	 * Creates a new instance of {@link MenuScreen2Adapter}.
	 * 
	 * @param pContext
	 *            the application context
	 * @param pTextViewResourceId
	 *            the identifier for the text view using to display the data
	 * @param pObjects
	 *            the list of displayed data
	 */
	public MenuScreen2Adapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects,
			ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		LayoutInflater aInflater = LayoutInflater.from(getContext());
		// A fresh inflation per call means no state from earlier rows can carry over.
		View aConvertView = aInflater.inflate(R.layout.menu_screen_2, pParent,
				false);

		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) aConvertView
				.findViewById(R.id.menu_screen_2_icon);
		Log.d("Source", "MenuScreen2Adapter Source " + this.iconSource);
		Log.d("Image", "MenuScreen2Adapter Image " + aTravelItem.getImage());
		Log.d("Icon", "MenuScreen2Adapter Icon " + aTravelItem.getIcon());

		// 0 means no drawable matched, and the layout's default image is kept.
		int aResourceId = findImageResource(aTravelItem);
		if (aImageView == null) {
			Log.d("Postition", "pos:" + pPosition);
		}
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);

		}
		if (aTravelItem.getImage() != null) {
			// Repeats the "tn_" lookup only to decide whether a file-based thumbnail is needed.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", " " + aResourceId);
			// Nothing more is done when a bundled thumbnail exists or the item has no icon, even
			// if it has an image name.
			if (aTravelItem.getIcon() == null || aTravelItem.getImage() == null
					|| aResourceId != 0) {

			} else {
				// no bundled thumbnail: read it from the content files, download it on failure
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					String currentContentCode = TTG_App.loadProp(getContext(),
							TTG_App.PROP_CONTENTCODE);
					String aFileNameNew = currentContentCode + "/"
							+ "tn_"
							+ aTravelItem.getImage() + ".jpg";
					// On a tablet, if the "tn_" file exists, the full-size image without the
					// prefix is used instead, sampled at a quarter, e.g. 1200x800 decodes as
					// 300x200. If that file is missing, the "tn_" name is kept at full sampling.
					if (TabletHelper.isTablet(getContext())) {

						File file = new File(getContext().getFilesDir(),
								aFileNameNew);

						if (file.exists()) {
							aFileNameNew = currentContentCode + "/"
									+ aTravelItem.getImage() + ".jpg";
							opt.inSampleSize = 4;
						}
					} else {
						opt.inSampleSize = 1;
					}

					// decodeFile returns null for a missing or unreadable file. setDensity then
					// throws, and the catch block falls back to the download.
					Bitmap bMap = BitmapFactory.decodeFile(new File(
							getContext().getFilesDir(), aFileNameNew)
							.getAbsolutePath(), opt);
					// Marks the bitmap as default (160 dpi) density for scaling when drawn.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {
					Log.d("File I/O",

					"File tn_" + aTravelItem.getImage()
							+ ".jpg not found trying to download the file");
					// The download path uses the content code and the same "tn_" file name that
					// the local lookup used.
					String imageLink = "http://content-host.example/content/"
							+ TTG_App.loadProp(getContext(),
									TTG_App.PROP_CONTENTCODE) + "/all/"
							+ "tn_" + aTravelItem.getImage() + ".jpg";
					Log.d("Image", imageLink);
					ImageReceiver imageReceiver = new ImageReceiver(imageLink,
							imageRenderCallback,
							aImageView,super.getContext());

				}
			}

		}
		TextView aTextView = (TextView) aConvertView
				.findViewById(R.id.menu_screen_2_header);
		aTextView.setText(aTravelItem.getHeadline());

		aTextView = (TextView) aConvertView.findViewById(R.id.menu_screen_2_cat);
		aTextView.setText(aTravelItem.getCat());

		if (mShowDistance) {
			aTextView = (TextView) aConvertView
					.findViewById(R.id.menu_screen_2_distance);
			// The distance is shown only for items with a latitude; otherwise the field is hidden.
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			}
			else
				aTextView.setVisibility(View.GONE);
		}

		return aConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Find the id of a resource identified by a TravelItem.
	 * 
	 * @param pTravelItem
	 *            the TravelItem
	 * @return the id of a resource or 0 if the resource could not be found.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		// Returns the first non-zero id. Example: image x and icon y try "tn_x", then "img_y",
		// then "y", and return 0 if none exists.
		int aIdentifier = 0;
		if (pTravelItem.getImage() != null) {
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}
		if (aIdentifier == 0) {
			if (pTravelItem.getIcon() != null) {

				aIdentifier = getContext()
						.getResources()
						.getIdentifier(
								"img_" + pTravelItem.getIcon(),
								"drawable",
								getContext().getPackageName());
				if (aIdentifier == 0)
					aIdentifier = getContext().getResources().getIdentifier(
							pTravelItem.getIcon(), "drawable",
							getContext().getPackageName());

			}
		}
		return aIdentifier;
	}

	/**
	 * Get resource id of a resource identified by its name.
	 * 
	 * @param pPrefix
	 *            optional name prefix
	 * @param pResourceName
	 *            the resource name
	 * @return the id of a resource or 0 if the resource could not be found.
	 */
	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		// A null prefix is treated as no prefix; the lookup is by drawable name in this app's
		// package.
		int aIdentifier = getContext().getResources().getIdentifier(
				(pPrefix == null ? "" : pPrefix) + pResourceName, "drawable",
				getContext().getPackageName());
		// Only logs; callers treat the returned 0 as "not found".
		if (aIdentifier == 0)
			Log.w(getClass().getName(), "failed to load drawable resource: "
					+ pResourceName);
		return aIdentifier;
	}

}

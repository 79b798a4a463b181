package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.smartadserver.android.library.SASBannerView;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Wraps a location-aware adapter and, when ads are enabled, shows one banner row at positionOfAd
 * in front of the delegate's rows. The location calls and the delegate's data changes are passed
 * through, so the wrapper can stand wherever the delegate would.
 */
public class AdAdapterForAbstractLocationAwareAdapter extends AbstractLocationAwareAdapter {
	int positionOfAd = 0;
	boolean showAds = false;
	SASBannerView mBannerView;
	Activity activity;
	AbstractLocationAwareAdapter delegate;

	public AdAdapterForAbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects, AbstractLocationAwareAdapter delegate) {
		super(pContext, pTextViewResourceId, pObjects);

		this.delegate = delegate;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) pContext;
		this.showAds = AdHelper.isShowAds(activity);

		delegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View v = null;
		if (showAds && pPosition == positionOfAd) {
			mBannerView = new SASBannerView(activity);

			// 300 dp converted to pixels for the current screen density
			int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity
					.getResources().getDisplayMetrics());

			mBannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					dpHeight));
			// site, page and format ids of the ad service
			mBannerView.loadAd(0, "PAGE_ID_PLACEHOLDER", 0, true, "");
			v = mBannerView;
		} else {
			v = delegate.getView(toDelegatePosition(pPosition), pConvertView, pParent);
		}
		return v;
	}

	/**
	 * @return the delegate's item, or null for the banner row
	 */
	@Override
	public TravelItem getItem(int pPosition) {
		if (showAds && pPosition == positionOfAd) {
			return null;
		}
		return delegate.getItem(toDelegatePosition(pPosition));
	}

	@Override
	public int getCount() {
		// One extra row for the banner only when ads are shown and there are rows.
		return !showAds || delegate.getCount() == 0 ? delegate.getCount() : delegate.getCount() + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !showAds && delegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int pPosition) {
		if (showAds && pPosition == positionOfAd) {
			return false;
		}
		return delegate.isEnabled(toDelegatePosition(pPosition));
	}

	@Override
	public int getItemViewType(int pPosition) {
		if (showAds && pPosition == positionOfAd) {
			// the banner view is never recycled
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return delegate.getItemViewType(toDelegatePosition(pPosition));
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount();
	}

	@Override
	public List<TravelItem> getmTravelItems() {
		return delegate.getmTravelItems();
	}

	@Override
	public void highlightFirstItem(boolean pHighlight) {
		delegate.highlightFirstItem(pHighlight);
	}

	@Override
	public void setCallback(Activity pCallback) {
		delegate.setCallback(pCallback);
	}

	@Override
	public void setSortByDistance(boolean pSortByDistance) {
		delegate.setSortByDistance(pSortByDistance);
	}

	@Override
	public void init(LocationManager pLocationManager) {
		delegate.init(pLocationManager);
	}

	@Override
	public void enableLocationUpdates() {
		delegate.enableLocationUpdates();
	}

	@Override
	public void disableLocationUpdates() {
		delegate.disableLocationUpdates();
	}

	private int toDelegatePosition(int pPosition) {
		// rows after the ad are shifted by one
		return showAds && pPosition > positionOfAd ? pPosition - 1 : pPosition;
	}
}

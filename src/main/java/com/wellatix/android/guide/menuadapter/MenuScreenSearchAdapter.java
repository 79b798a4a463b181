/*
 * Backs a search result list with its own list of TravelItems, which starts empty and grows only
 * through addItems. addItems notifies the list after each non-empty batch. Each row shows a
 * headline and category from the menu_screen_search layout and reuses convert views. The first row
 * is tinted with the list_focus color while highlightFirstItem(true) is in effect.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuScreenSearchAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context context;
	
	/**
	 * getTravelItems returns this same list object, so a caller that changes it changes the rows
	 * without any notification.
	 */
	private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();
	
	private boolean highlightFirstItem;

	public MenuScreenSearchAdapter(Context pContext) {
		mInflater = LayoutInflater.from(pContext);
		context=pContext;
	}

	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}
	
	/**
	 * Copies only the items whose hasLocation is true, in list order, into a new list that is
	 * empty when none match.
	 */
	public List<TravelItem> getGeoTravelItems() {
		List<TravelItem> geoTravelItems = new ArrayList<TravelItem>(10);	
		if (mTravelItems!=null) {
			Iterator<TravelItem> travelItemIterator = mTravelItems.iterator();
			while(travelItemIterator.hasNext()) {
				TravelItem travelItem = travelItemIterator.next();
				if (travelItem.hasLocation()) {
	                	geoTravelItems.add(travelItem);
				}
			}
			return geoTravelItems;
		} else {
			return geoTravelItems;
		}
	}

	@Override
	public int getCount() {
		return mTravelItems != null ? mTravelItems.size() : 0;
	}

	@Override
	public TravelItem getItem(int position) {
		return mTravelItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because addItems only appends, an item's position, and therefore its id, stays the same.
		return position;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = mInflater.inflate(R.layout.menu_screen_search, pParent, false);
		}
		if (pPosition == 0 && highlightFirstItem) {
			pConvertView.setBackgroundColor(context.getResources().getColor(R.color.list_focus));
		}

		TravelItem aTravelItem = getItem(pPosition);

		((TextView) pConvertView.findViewById(R.id.menu_screen_search_header)).setText(aTravelItem.getHeadline());
		((TextView) pConvertView.findViewById(R.id.menu_screen_search_cat)).setText(aTravelItem.getCat());

		return pConvertView;
	}

	public void addItems(List<TravelItem> pNew) {
		// A null or empty batch is ignored and triggers no redraw.
		if (pNew != null && !pNew.isEmpty()) {
			mTravelItems.addAll(pNew);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does not notify the list; the flag takes effect the next time row 0 is bound.
	 */
	public void highlightFirstItem(boolean highlight) {
		this.highlightFirstItem = highlight;
	}
}

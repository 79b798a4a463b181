/*
 * Lists the items stored under the "user_images" content, or all of the display context's items
 * when that content has none. It appends a placeholder row, then builds a
 * MenuScreenUserImageAdapter with this activity as listener and callback. Clicks on a Button view
 * open PublishAllCommentsDetailActivity.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellatix.android.guide.menuadapter.MenuScreenUserImageAdapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class UserImageActivity extends MyGuideListActivity {
	
    
	@Override
	public void initAdapter() {
		try {
			
			TravelContent aTravelContent = TravelContentRepository.readContent(this, "user_images");
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
			if(aTravelItems == null){
			    aTravelItems = mDisplayContext.getAllItems();
			}
			
			// The placeholder is added last with "-" in every text field, so the count passed to
			// the adapter includes it. For three stored items the adapter is told four.
			TravelItem btnItem = new TravelItem();
			btnItem.setDescription("-");
			btnItem.setCat("-");
			btnItem.setHeadline("-");
			aTravelItems.add(btnItem);
			
	        for ( TravelItem aTravelItem : aTravelItems ) {
	            lookupContext(aTravelItem);
	        }
			    
			mListAdapter = new MenuScreenUserImageAdapter(this, 
					R.layout.menu_screen_2, 
					aTravelItems, 
                    this,
					mDisplayContext.getmSourceTravelItem().getIcon(),
					aTravelItems.size(),
					this);
                 mListAdapter.setCallback(this);
		} catch (Exception ex) {
			Log.e(MyGuideListActivity.class.getName(),	"failed to init tlc list adapter", ex);
		}
	}


    @Override
    void initLocation() {
        // intentionally do nothing
    }


    @Override
    public void onClick(View v) {
        try {
            // A clicked view that is not a Button throws ClassCastException here, which the empty
            // catch swallows, so nothing is started.
            Button button =  (Button) v;
            Intent aIntent = new Intent(this, PublishAllCommentsDetailActivity.class);
            startActivity(aIntent);
        }catch(Exception e) {
            
        }
    }
}

package com.wellatix.android.guide.fragments;

import android.support.v4.app.Fragment;

import com.wellatix.android.guide.PublishAllCommentsDetailActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenUserImageAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Tablet user-image screen, the split-view variant of UserImageActivity (layout tabletsplitview):
 * the user's own comments in the list pane, as UserImageActivity shows them on the my-guide list;
 * reads the extras tlc.title and tlc.displaycontext.
 */
public class UserImageFragmentActivity extends TravelMenuFragmentActivity {

	@Override
	protected Fragment newListPane() {
		return new UserImageList();
	}

	/**
	 * The my-guide list pane on the content user_images, without location; the button of the
	 * last row publishes all comments.
	 */
	public static class UserImageList extends MyGuideListFragment {

		@Override
		String contentName() {
			return "user_images";
		}

		@Override
		AbstractLocationAwareAdapter newAdapter(final List<TravelItem> pTravelItems) {
			return new MenuScreenUserImageAdapter(getActivity(), R.layout.menu_screen_2, pTravelItems, this,
					mDisplayContext.getmSourceTravelItem().getIcon(), pTravelItems.size(), this);
		}

		@Override
		void initLocation() {
			// the comments need no distances
		}

		@Override
		Class<?> newEntryScreen() {
			return PublishAllCommentsDetailActivity.class;
		}
	}
}

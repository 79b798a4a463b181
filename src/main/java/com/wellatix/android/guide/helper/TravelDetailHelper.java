package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.CommentPictureEditActivity;
import com.wellatix.android.guide.GetTextActivity;
import com.wellatix.android.guide.ImpressionViewActivity;
import com.wellatix.android.guide.PublishCommentActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.UserImageRepository;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One travel item in the detail layout (travel_detail): image, headline, category, description,
 * contact fields, the user's note and the comments, with a row of actions (phone, email, website,
 * navigation, booking website, adding to the watchlist) for the fields the item has. The detail
 * screen (TravelDetailActivity) and the tablet detail pane (fragments.TravelMenuDetailFragment)
 * both show their item through it and hand it their activity results.
 */
public class TravelDetailHelper implements ImageReceivedCallback {

	private static final String TAG = "TravelDetailHelper";

	/** Request code of the note editor. */
	private static final int EDIT_NOTICE = 1;
	/** Request code of the picture and text of a new comment. */
	private static final int WRITE_COMMENT = 2;

	private final Activity mActivity;
	/** the pane that shows the item, which gets the editors' results; null on the detail screen */
	private final Fragment mFragment;
	private final View mRoot;
	private final TravelItem mTravelItem;
	private final WatchlistRepository mWatchlistHandler;

	public TravelDetailHelper(Activity pActivity, Fragment pFragment, View pRoot, TravelItem pTravelItem,
			WatchlistRepository pWatchlistHandler) {
		mActivity = pActivity;
		mFragment = pFragment;
		mRoot = pRoot;
		mTravelItem = pTravelItem;
		mWatchlistHandler = pWatchlistHandler;
	}

	/**
	 * Shows the item's content, its note and its comments; the action row is set up by
	 * initDetailFooter.
	 */
	public void init() {
		initContent();
		initNotice();
		initComments();
	}

	/**
	 * Shows the action buttons for the fields the item has; the others stay hidden.
	 */
	public void initDetailFooter() {
		if (mTravelItem.getPhone() != null) {
			showButton(R.id.contentdetailfooterphone, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showPhone();
				}
			});
		}
		if (mTravelItem.getEmail() != null) {
			showButton(R.id.contentdetailfooteremail, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showEmail();
				}
			});
		}
		if (mTravelItem.getWebsite() != null) {
			showButton(R.id.contentdetailfooterwebsite, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					// the website opens in the browser just as the booking website does
					showBookingWebsite(mTravelItem.getWebsite());
				}
			});
		}
		if (mTravelItem.hasLocation()) {
			showButton(R.id.contentdetailfooternavigation, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showNavigation();
				}
			});
		}
		if (mTravelItem.getBookingWebsite() != null) {
			showButton(R.id.contentdetailfooterbookingwebsite, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showBookingWebsite(mTravelItem.getBookingWebsite());
				}
			});
		}
		if (!mWatchlistHandler.contains(mTravelItem) && mTravelItem.getCat() != null) {
			showButton(R.id.contentdetailfooterwatchlistadd, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					addToWatchlist();
				}
			});
		}
	}

	private void showButton(int pButtonId, View.OnClickListener pListener) {
		Button aButton = (Button) mRoot.findViewById(pButtonId);
		aButton.setVisibility(View.VISIBLE);
		aButton.setOnClickListener(pListener);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Shows the item's picture full screen: the app's drawable pImageResourceId, or (0) the
	 * picture file pImageName.
	 */
	protected void showImpressionView(int pImageResourceId, String pImageName) {
		mActivity.startActivity(impressionIntent(mActivity, pImageResourceId, pImageName));
	}

	public static Intent impressionIntent(Context pContext, int pImageResourceId, String pImageName) {
		return new Intent(pContext, ImpressionViewActivity.class).putExtra("imp.resourceid", pImageResourceId)
				.putExtra("ImageName", pImageName);
	}

	public void showPhone() {
		startExternal(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mTravelItem.getPhone(), null)));
	}

	public void showEmail() {
		startExternal(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mTravelItem.getEmail(), null)));
	}

	public void showNavigation() {
		startExternal(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude())));
	}

	public void showBookingWebsite(String pUrl) {
		startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
	}

	/**
	 * Puts the item on the watchlist; the button goes once it is there.
	 */
	public void addToWatchlist() {
		if (mWatchlistHandler.addWatchItem(mTravelItem)) {
			mRoot.findViewById(R.id.contentdetailfooterwatchlistadd).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens an app of another kind (dialer, mail, browser, maps); a device without one shows an
	 * error.
	 */
	private void startExternal(Intent pIntent) {
		try {
			mActivity.startActivity(pIntent);
		} catch (ActivityNotFoundException aEx) {
			Log.d(TAG, "no app for " + pIntent);
			Toast.makeText(mActivity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	/** Starts pIntent for a result that comes back to the pane, or else to the screen. */
	private void startActivityForResult(Intent pIntent, int pRequestCode) {
		if (mFragment != null) {
			mFragment.startActivityForResult(pIntent, pRequestCode);
		} else {
			mActivity.startActivityForResult(pIntent, pRequestCode);
		}
	}

	private void initContent() {
		showField(R.id.contentdetailheadline, 0, mTravelItem.getHeadline());
		showField(R.id.contentdetailcat, 0, mTravelItem.getCat());
		showField(R.id.contentdetaildescription, 0, mTravelItem.getDescription());
		showField(R.id.contentdetailcontact, R.string.travel_detail_contact, mTravelItem.getContactData());
		showField(R.id.contentdetailhours, R.string.travel_detail_hours, mTravelItem.getBusinessHours());
		showField(R.id.contentdetailprice, R.string.travel_detail_price, mTravelItem.getPrice());
		showField(R.id.contentdetailtelblock, R.string.travel_detail_telblock,
				mTravelItem.getTelblock() != null ? TextUtils.join("\n", mTravelItem.getTelblock()) : null);

		final String aImage = mTravelItem.getImage();
		if (aImage != null) {
			ImageView aImageView = (ImageView) mRoot.findViewById(R.id.contentdetailimage);
			final int aImageResourceId = showImage(mActivity, aImageView, aImage, this, isOnline());
			aImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showImpressionView(aImageResourceId, aImage);
				}
			});
		}
	}

	/**
	 * Shows pValue under the label pLabelId (0: none) in the text view pViewId, or hides the view
	 * when there is no value.
	 */
	private void showField(int pViewId, int pLabelId, String pValue) {
		showField(mRoot, pViewId, pValue == null || pLabelId == 0 ? pValue : mActivity.getString(pLabelId) + "\n" + pValue);
	}

	/**
	 * Shows pValue in the text view pViewId of pRoot, or hides the view when there is no value.
	 */
	public static void showField(View pRoot, int pViewId, String pValue) {
		TextView aTextView = (TextView) pRoot.findViewById(pViewId);
		aTextView.setText(pValue);
		aTextView.setVisibility(pValue != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the image pImage in pImageView: the app's drawable of that name, else the guide's file
	 * C/&lt;image&gt;.jpg, else (with pDownload) the download from the image host, which pCallback
	 * hands to the UI thread. The view is made visible once it shows an image.
	 * 
	 * @return the drawable's id, or 0 when the image is not one of the app's drawables
	 */
	public static int showImage(Activity pActivity, ImageView pImageView, String pImage, ImageReceivedCallback pCallback,
			boolean pDownload) {
		int aResourceId = pActivity.getResources().getIdentifier(pImage, "drawable", pActivity.getPackageName());
		String aContentCode = TTG_App.loadProp(pActivity, TTG_App.PROP_CONTENTCODE);
		File aFile = new File(pActivity.getFilesDir(), aContentCode + "/" + pImage + ".jpg");
		if (aResourceId != 0) {
			pImageView.setImageResource(aResourceId);
			pImageView.setVisibility(View.VISIBLE);
		} else if (aFile.exists()) {
			pImageView.setImageBitmap(BitmapFactory.decodeFile(aFile.getAbsolutePath()));
			pImageView.setVisibility(View.VISIBLE);
		} else if (pDownload) {
			new ImageReceiver("http://install.guide.example/content/" + aContentCode + "/all/" + pImage + ".jpg",
					pCallback, pImageView, pActivity);
		}
		return aResourceId;
	}

	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		mActivity.runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		Log.d(TAG, "image could not be loaded: " + pException);
	}

	/**
	 * The note is kept by the item's code, so only items with a code can have one.
	 */
	private void initNotice() {
		if (mTravelItem.getCode() == null) {
			mRoot.findViewById(R.id.contentdetailnoticeblock).setVisibility(View.GONE);
			return;
		}
		mRoot.findViewById(R.id.contentdetailnoticeedit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				editNotice();
			}
		});
		showNotice();
	}

	private void showNotice() {
		showField(R.id.contentdetailnotice, 0, new NoticeRepository(mActivity).getNoticeStringByTravelItem(mTravelItem));
	}

	private void editNotice() {
		Intent aIntent = new Intent(mActivity, GetTextActivity.class);
		aIntent.putExtra("tlc.edit.text", new NoticeRepository(mActivity).getNoticeStringByTravelItem(mTravelItem));
		aIntent.putExtra("tlc.edit.headline", mActivity.getString(R.string.travel_detail_notice));
		startActivityForResult(aIntent, EDIT_NOTICE);
	}

	/**
	 * The comments on the item: the user's own, then the comments of others, and the button to
	 * write one. Comments are kept by the item's source file and code, so only items with both can
	 * have them.
	 */
	private void initComments() {
		if (mTravelItem.getSourceFile() == null || mTravelItem.getCode() == null) {
			mRoot.findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
			return;
		}
		mRoot.findViewById(R.id.contentdetailcommentwrite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				startActivityForResult(new Intent(mActivity, CommentPictureEditActivity.class), WRITE_COMMENT);
			}
		});
		showComments();
	}

	private void showComments() {
		List<TravelItem> aComments = new ArrayList<TravelItem>();
		try {
			TravelItem aOwnComment = TravelContentRepository.readCommentsItem(mActivity, mTravelItem);
			if (aOwnComment != null) {
				aComments.add(aOwnComment);
			}
		} catch (Exception ex) {
			Log.d(TAG, "no own comments: " + ex);
		}
		TravelContent aTopComments = TravelContentRepository.getCommentsByPoi(mActivity, mTravelItem);
		if (aTopComments != null && aTopComments.getTravelItems() != null) {
			aComments.addAll(aTopComments.getTravelItems());
		}
		LinearLayout aList = (LinearLayout) mRoot.findViewById(R.id.contentdetailcomments);
		aList.removeAllViews();
		MenuCommentsAdapter aAdapter = new MenuCommentsAdapter(mActivity, R.layout.comment_adapter, aComments, this);
		for (int i = 0; i < aAdapter.getCount(); i++) {
			aList.addView(aAdapter.getView(i, null, aList));
		}
	}

	/**
	 * Adds the new comment's picture and text to the user's comment on the item and opens its
	 * publishing; a comment needs both.
	 */
	private void storeComment(TravelItem pImage) {
		if (pImage.getImage() == null || pImage.getHeadline() == null || pImage.getHeadline().trim().length() == 0) {
			Toast.makeText(mActivity, R.string.comments_need_photo_and_text, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			TravelItem aComment = UserImageRepository.addImage(mActivity, mTravelItem, pImage);
			showComments();
			mActivity.startActivity(new Intent(mActivity, PublishCommentActivity.class).putExtra("tlc.travelitem", aComment));
		} catch (Exception ex) {
			Log.e(TAG, "failed to store the comment", ex);
			Toast.makeText(mActivity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the edited note (an empty one removes the note) or the new comment.
	 */
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		if (pRequestCode == EDIT_NOTICE && pResultCode == Activity.RESULT_OK) {
			String aNotice = pData.getStringExtra("text");
			NoticeRepository aNoticeHandler = new NoticeRepository(mActivity);
			if (aNotice == null || aNotice.trim().length() == 0) {
				aNoticeHandler.removeNoticeItem(mTravelItem);
			} else {
				aNoticeHandler.updateNoticeItem(mTravelItem, aNotice);
			}
			showNotice();
		} else if (pRequestCode == WRITE_COMMENT && pResultCode == Activity.RESULT_OK) {
			storeComment((TravelItem) pData.getSerializableExtra("tlc.travelitem"));
		}
	}
}

package com.wellatix.android.guide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.MenuActionsHelper;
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
 * Detail screen of one travel item (extras tlc.travelitem and tlc.title): image, headline,
 * category, description, contact fields, the user's note and the comments, with a row of actions
 * (phone, email, website, navigation, booking website, adding to the watchlist) for the fields the
 * item has. The gttg screens extend it and relabel its buttons.
 */
public class TravelDetailActivity extends SherlockActivity implements ImageReceivedCallback {

	private static final String TAG = "TravelDetailActivity";

	/** Request code of the note editor. */
	private static final int EDIT_NOTICE = 1;
	/** Request code of the picture and text of a new comment. */
	private static final int WRITE_COMMENT = 2;

	protected TravelItem mTravelItem;
	protected WatchlistRepository mWatchlistHandler;
	private NoticeRepository mNoticeHandler;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.travel_detail);
		mTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		mWatchlistHandler = new WatchlistRepository(this);
		mNoticeHandler = new NoticeRepository(this);

		String aTitle = getIntent().getStringExtra("tlc.title");
		if (aTitle != null) {
			setTitle(aTitle);
		}
		// a dialog theme has no action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("DISABLE_HOME", false));
		}

		initContent();
		initNotice();
		initComments();
		initFooter();
		initDetailFooter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuActionsHelper.createMenu(this, pMenu, R.menu.actionbar);
		return true;
	}

	/**
	 * The map entry shows only for an item with a location.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		pMenu.findItem(R.id.menu_map).setVisible(mTravelItem.hasLocation());
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (MenuActionsHelper.onSelect(this, pItem)) {
			return true;
		}
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (pItem.getItemId() == R.id.action_bar_search) {
			return onSearchRequested();
		}
		if (pItem.getItemId() == R.id.menu_map) {
			FooterHelper.showPoiMap(this, mTravelItem);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	/**
	 * The map footer with the screen title; its map button shows the item on the map.
	 */
	protected void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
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
		Button aButton = (Button) findViewById(pButtonId);
		aButton.setVisibility(View.VISIBLE);
		aButton.setOnClickListener(pListener);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Shows the bundled picture pImageResourceId full screen.
	 */
	protected void showImpressionView(int pImageResourceId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", pImageResourceId);
		startActivity(aIntent);
	}

	/**
	 * Shows the picture file pImageName full screen.
	 */
	protected void showImpressionView(String pImageName) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", pImageName);
		startActivity(aIntent);
	}

	protected void showPhone() {
		startExternal(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mTravelItem.getPhone(), null)));
	}

	protected void showEmail() {
		startExternal(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mTravelItem.getEmail(), null)));
	}

	protected void showNavigation() {
		startExternal(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude())));
	}

	protected void showBookingWebsite(String pUrl) {
		startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
	}

	/**
	 * Puts the item on the watchlist; the button goes once it is there.
	 */
	protected void addToWatchlist() {
		if (mWatchlistHandler.addWatchItem(mTravelItem)) {
			findViewById(R.id.contentdetailfooterwatchlistadd).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens an app of another kind (dialer, mail, browser, maps); a device without one shows an
	 * error.
	 */
	private void startExternal(Intent pIntent) {
		try {
			startActivity(pIntent);
		} catch (ActivityNotFoundException aEx) {
			Log.d(TAG, "no app for " + pIntent);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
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
			ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
			final int aImageResourceId = showImage(this, aImageView, aImage, this, isOnline());
			aImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					if (aImageResourceId != 0) {
						showImpressionView(aImageResourceId);
					} else {
						showImpressionView(aImage);
					}
				}
			});
		}
	}

	/**
	 * Shows pValue under the label pLabelId (0: none) in the text view pViewId, or hides the view
	 * when there is no value.
	 */
	private void showField(int pViewId, int pLabelId, String pValue) {
		TextView aTextView = (TextView) findViewById(pViewId);
		if (pValue == null) {
			aTextView.setVisibility(View.GONE);
		} else {
			aTextView.setText(pLabelId == 0 ? pValue : getString(pLabelId) + "\n" + pValue);
			aTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the image pImage in pImageView: the app's drawable of that name, else the guide's file
	 * C/&lt;image&gt;.jpg, else (with pDownload) the download from the image host, which pCallback
	 * hands to the UI thread. The view is made visible once it shows an image.
	 * 
	 * @return the drawable's id, or 0 when the image is not one of the app's drawables
	 */
	static int showImage(Activity pActivity, ImageView pImageView, String pImage, ImageReceivedCallback pCallback,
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
		runOnUiThread(pDisplayer);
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
			findViewById(R.id.contentdetailnoticeblock).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.contentdetailnoticeedit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				editNotice();
			}
		});
		showNotice();
	}

	private void showNotice() {
		showField(R.id.contentdetailnotice, 0, mNoticeHandler.getNoticeStringByTravelItem(mTravelItem));
	}

	private void editNotice() {
		Intent aIntent = new Intent(this, GetTextActivity.class);
		aIntent.putExtra("tlc.edit.text", mNoticeHandler.getNoticeStringByTravelItem(mTravelItem));
		aIntent.putExtra("tlc.edit.headline", getString(R.string.travel_detail_notice));
		startActivityForResult(aIntent, EDIT_NOTICE);
	}

	/**
	 * The comments on the item: the user's own, then the comments of others, and the button to
	 * write one. Comments are kept by the item's source file and code, so only items with both can
	 * have them.
	 */
	private void initComments() {
		if (mTravelItem.getSourceFile() == null || mTravelItem.getCode() == null) {
			findViewById(R.id.contentdetailcommentsblock).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.contentdetailcommentwrite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				startActivityForResult(new Intent(TravelDetailActivity.this, CommentPictureEditActivity.class), WRITE_COMMENT);
			}
		});
		showComments();
	}

	private void showComments() {
		List<TravelItem> aComments = new ArrayList<TravelItem>();
		try {
			TravelItem aOwnComment = TravelContentRepository.readCommentsItem(this, mTravelItem);
			if (aOwnComment != null) {
				aComments.add(aOwnComment);
			}
		} catch (Exception ex) {
			Log.d(TAG, "no own comments: " + ex);
		}
		TravelContent aTopComments = TravelContentRepository.getCommentsByPoi(this, mTravelItem);
		if (aTopComments != null && aTopComments.getTravelItems() != null) {
			aComments.addAll(aTopComments.getTravelItems());
		}
		LinearLayout aList = (LinearLayout) findViewById(R.id.contentdetailcomments);
		aList.removeAllViews();
		MenuCommentsAdapter aAdapter = new MenuCommentsAdapter(this, R.layout.comment_adapter, aComments, this);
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
			Toast.makeText(this, R.string.comments_need_photo_and_text, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			TravelItem aComment = UserImageRepository.addImage(this, mTravelItem, pImage);
			showComments();
			startActivity(new Intent(this, PublishCommentActivity.class).putExtra("tlc.travelitem", aComment));
		} catch (Exception ex) {
			Log.e(TAG, "failed to store the comment", ex);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the edited note (an empty one removes the note) or the new comment.
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pRequestCode == EDIT_NOTICE && pResultCode == RESULT_OK) {
			String aNotice = pData.getStringExtra("text");
			if (aNotice == null || aNotice.trim().length() == 0) {
				mNoticeHandler.removeNoticeItem(mTravelItem);
			} else {
				mNoticeHandler.updateNoticeItem(mTravelItem, aNotice);
			}
			showNotice();
		} else if (pRequestCode == WRITE_COMMENT && pResultCode == RESULT_OK) {
			storeComment((TravelItem) pData.getSerializableExtra("tlc.travelitem"));
		}
	}
}

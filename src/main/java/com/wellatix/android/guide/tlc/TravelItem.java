package com.wellatix.android.guide.tlc;

import com.wellatix.android.guide.helper.LocationHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * One entry of a tlc file. Each field holds the value of the tlc key named beside it, as
 * {@link TravelContentRepository} reads and writes it.
 */
public class TravelItem implements Serializable, Cloneable {
	/** for serialization */
	private static final long serialVersionUID = 1L;
	/** tlc key cat */
	private String mCat;
	/** tlc key headline */
	private String mHeadline;
	/** tlc key beschreibung */
	private String mDescription;
	/** tlc key preis */
	private String mPrice;
	/** tlc key oeffnungszeiten */
	private String mBusinessHours;
	/** tlc key kontaktdaten */
	private String mContactData;
	/** tlc key slideshow */
	private String mSlideshow;
	/** tlc key author */
	private String mAuthor;
	/** tlc key contentauthor */
	private String mContentAuthor;
	/** tlc key image */
	private String mImage;
	/** tlc key icon */
	private String mIcon;
	/** tlc key phone */
	private String mPhone;
	/** tlc key email */
	private String mEmail;
	/** tlc key website */
	private String mWebsite;
	/** tlc key bookingwebsite */
	private String mBookingWebsite;
	/** tlc key hall */
	private String mHall;
	/** tlc key date */
	private String mEventdate;
	/** tlc key vm */
	private String mVmarketlink;
	/** tlc key file */
	private String mFile;
	/** tlc key audiotour */
	private String mAudiotour;
	/** tlc key filename */
	private String mFilename;
	/** tlc key screentype */
	private String mScreentype;
	/** tlc key videolink */
	private String mVideolink;
	/** tlc key rate */
	private String mRate;
	/** tlc key refid */
	private String mRefId;
	/** tlc key reffile */
	private String mRefFile;
	/** tlc key presentAction */
	private String mPresentAction;
	/** tlc key imgbeschreibung */
	private String mImgbeschreibung;
	/** tlc key content */
	private String mContent;
	/** tlc key latitude */
	private Double mLatitude;
	/** tlc key longitude */
	private Double mLongitude;
	/** tlc key telblock, split on ## */
	private String[] mTelblock;
	/** tlc key code, split on # */
	private String[] mCodes;
	/** tlc key contentcode, split on # */
	private String[] mContentcodes;
	/** tlc key type, split on # */
	private String[] mTypes;
	/** tlc key content, split on # */
	private String[] mContents;
	/** the tlc file the item was read from, without .tlc */
	private String mSourceFile;

	/** the content name of the around list the item was taken from, for its map pin */
	private String mFromForPinn;

	private int mDistanceInMetre;

	public static TravelItem create(final String pDefaultIcon, final String pSourceFile) {
		TravelItem aTravelItem = new TravelItem();
		aTravelItem.mIcon = pDefaultIcon;
		aTravelItem.mSourceFile = pSourceFile;
		return aTravelItem;
	}

	@Override
	public TravelItem clone() {
		try {
			return (TravelItem) super.clone();
		} catch (CloneNotSupportedException aEx) {
			throw new IllegalStateException(aEx);
		}
	}

	public String getCode() {
		return mCodes != null && mCodes.length > 0 ? mCodes[0] : null;
	}

	public void setCode(String pCode) {
		mCodes = pCode != null ? new String[] { pCode } : null;
	}

	public String getType() {
		return mTypes != null && mTypes.length > 0 ? mTypes[0] : null;
	}

	public void setType(String pType) {
		mTypes = pType != null ? new String[] { pType } : null;
	}

	public boolean hasLocation() {
		return mLatitude != null && mLongitude != null;
	}

	/** Items with a position take part in the around lists, maps and AR. */
	public boolean isAround() {
		return hasLocation();
	}

	public String getDistanceFormatted() {
		return hasLocation() ? LocationHelper.formatMeters(mDistanceInMetre) : null;
	}

	/** The item as the lines of a tlc file, ending with NEXT=NEXT. */
	public String toTlcString() {
		StringWriter aStringWriter = new StringWriter();
		BufferedWriter aBufferedWriter = new BufferedWriter(aStringWriter);
		try {
			TravelContentRepository.writeToBuffer(aBufferedWriter, this);
			aBufferedWriter.flush();
		} catch (IOException aEx) {
			throw new IllegalStateException(aEx);
		}
		return aStringWriter.toString();
	}

	/** For positions that come as plain numbers, e.g. a picture's GPS data. */
	public void setLatitude(double pLatitude) {
		mLatitude = pLatitude;
	}

	public void setLongitude(double pLongitude) {
		mLongitude = pLongitude;
	}

	public String getSourceFile() {
		return mSourceFile;
	}

	public String getFromForPinn() {
		return mFromForPinn;
	}

	public void setFromForPinn(String pFromForPinn) {
		mFromForPinn = pFromForPinn;
	}

	public int getDistanceInMetre() {
		return mDistanceInMetre;
	}

	public void setDistanceInMetre(int pDistanceInMetre) {
		mDistanceInMetre = pDistanceInMetre;
	}

	public String getCat() {
		return mCat;
	}

	public void setCat(String pCat) {
		mCat = pCat;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public void setHeadline(String pHeadline) {
		mHeadline = pHeadline;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String pPrice) {
		mPrice = pPrice;
	}

	public String getBusinessHours() {
		return mBusinessHours;
	}

	public void setBusinessHours(String pBusinessHours) {
		mBusinessHours = pBusinessHours;
	}

	public String getContactData() {
		return mContactData;
	}

	public void setContactData(String pContactData) {
		mContactData = pContactData;
	}

	public String getSlideshow() {
		return mSlideshow;
	}

	public void setSlideshow(String pSlideshow) {
		mSlideshow = pSlideshow;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String pAuthor) {
		mAuthor = pAuthor;
	}

	public String getContentAuthor() {
		return mContentAuthor;
	}

	public void setContentAuthor(String pContentAuthor) {
		mContentAuthor = pContentAuthor;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String pImage) {
		mImage = pImage;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String pIcon) {
		mIcon = pIcon;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String pPhone) {
		mPhone = pPhone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String pEmail) {
		mEmail = pEmail;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String pWebsite) {
		mWebsite = pWebsite;
	}

	public String getBookingWebsite() {
		return mBookingWebsite;
	}

	public void setBookingWebsite(String pBookingWebsite) {
		mBookingWebsite = pBookingWebsite;
	}

	public String getHall() {
		return mHall;
	}

	public void setHall(String pHall) {
		mHall = pHall;
	}

	public String getEventdate() {
		return mEventdate;
	}

	public void setEventdate(String pEventdate) {
		mEventdate = pEventdate;
	}

	public String getVmarketlink() {
		return mVmarketlink;
	}

	public void setVmarketlink(String pVmarketlink) {
		mVmarketlink = pVmarketlink;
	}

	public String getFile() {
		return mFile;
	}

	public void setFile(String pFile) {
		mFile = pFile;
	}

	public String getAudiotour() {
		return mAudiotour;
	}

	public void setAudiotour(String pAudiotour) {
		mAudiotour = pAudiotour;
	}

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String pFilename) {
		mFilename = pFilename;
	}

	public String getScreentype() {
		return mScreentype;
	}

	public void setScreentype(String pScreentype) {
		mScreentype = pScreentype;
	}

	public String getVideolink() {
		return mVideolink;
	}

	public void setVideolink(String pVideolink) {
		mVideolink = pVideolink;
	}

	public String getRate() {
		return mRate;
	}

	public void setRate(String pRate) {
		mRate = pRate;
	}

	public String getRefId() {
		return mRefId;
	}

	public void setRefId(String pRefId) {
		mRefId = pRefId;
	}

	public String getRefFile() {
		return mRefFile;
	}

	public void setRefFile(String pRefFile) {
		mRefFile = pRefFile;
	}

	public String getPresentAction() {
		return mPresentAction;
	}

	public void setPresentAction(String pPresentAction) {
		mPresentAction = pPresentAction;
	}

	public String getImgbeschreibung() {
		return mImgbeschreibung;
	}

	public void setImgbeschreibung(String pImgbeschreibung) {
		mImgbeschreibung = pImgbeschreibung;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String pContent) {
		mContent = pContent;
	}

	public Double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(Double pLatitude) {
		mLatitude = pLatitude;
	}

	public Double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(Double pLongitude) {
		mLongitude = pLongitude;
	}

	public String[] getTelblock() {
		return mTelblock;
	}

	public void setTelblock(String[] pTelblock) {
		mTelblock = pTelblock;
	}

	public String[] getCodes() {
		return mCodes;
	}

	public void setCodes(String[] pCodes) {
		mCodes = pCodes;
	}

	public String[] getContentcodes() {
		return mContentcodes;
	}

	public void setContentcodes(String[] pContentcodes) {
		mContentcodes = pContentcodes;
	}

	public String[] getTypes() {
		return mTypes;
	}

	public void setTypes(String[] pTypes) {
		mTypes = pTypes;
	}

	public String[] getContents() {
		return mContents;
	}

	public void setContents(String[] pContents) {
		mContents = pContents;
	}
}

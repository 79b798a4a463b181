package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Edits the picture and text of a travel item (extra tlc.travelitem, else a new one): takes a photo
 * (request 1) or picks one from the gallery (request 2), both into the file dirNewPicture, and edits
 * the text (request 3). The picture is stored in the guide's folder as img_myguide_&lt;millis&gt;.jpg
 * (720 px wide) with its thumbnail tn_img_myguide_&lt;millis&gt;.jpg, and its GPS position becomes the
 * item's position; a camera photo without one takes the last known location. Done hands the item
 * back as extra tlc.travelitem with RESULT_OK.
 */
public class MyGuidePictureEditActivity extends MyGuideItemActivity {

	private static final String TAG = "MyGuidePictureEdit";

	static final int TAKE_PICTURE = 1;
	static final int SELECT_PICTURE = 2;
	static final int EDIT_TEXT = 3;

	/** width of the stored picture in pixels */
	private static final int IMAGE_SIZE = 720;

	/**
	 * File the camera writes the new picture to, and the gallery's pick is copied to.
	 */
	protected String dirNewPicture;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		onCreate(pSavedInstanceState, R.layout.myguide_picture_edit, R.string.myguide_picture_title, R.id.myguide_picture_headline,
				R.id.myguide_picture_choose, R.id.myguide_picture_text, R.id.myguide_picture_done);
		if (pSavedInstanceState != null) {
			dirNewPicture = pSavedInstanceState.getString("dirNewPic");
		}
		View aTakeButton = findViewById(R.id.myguide_picture_take);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			aTakeButton.setOnClickListener(this);
		} else {
			aTakeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		// the camera app may push this screen out of memory while it is in front
		pOutState.putString("dirNewPic", dirNewPicture);
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.myguide_picture_take) {
			startCamera();
		} else if (pView.getId() == R.id.myguide_picture_choose) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
		} else if (pView.getId() == R.id.myguide_picture_text) {
			Intent aIntent = new Intent(this, GetTextActivity.class);
			aIntent.putExtra("tlc.edit.text", aTravelItem.getHeadline());
			aIntent.putExtra("tlc.edit.headline", getString(R.string.myguide_picture_text));
			startActivityForResult(aIntent, EDIT_TEXT);
		} else if (pView.getId() == R.id.myguide_picture_done) {
			setResult(RESULT_OK, new Intent().putExtra("tlc.travelitem", aTravelItem));
			finish();
		}
	}

	private void startCamera() {
		try {
			dirNewPicture = newPictureFile().getAbsolutePath();
			Intent aIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			aIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirNewPicture)));
			startActivityForResult(aIntent, TAKE_PICTURE);
		} catch (IOException ex) {
			Log.e(TAG, "no file for the camera", ex);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A new empty file in the app's pictures folder on the external storage, where the camera app
	 * can write.
	 */
	private File newPictureFile() throws IOException {
		String aTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return File.createTempFile("guide_" + aTimeStamp, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	/**
	 * Results other than RESULT_OK leave the item as it is.
	 */
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pResultCode != Activity.RESULT_OK) {
			return;
		}
		switch (pRequestCode) {
		case TAKE_PICTURE:
			if (dirNewPicture != null) {
				storePicture(true);
			}
			break;
		case SELECT_PICTURE:
			if (pData != null && pData.getData() != null) {
				try {
					dirNewPicture = newPictureFile().getAbsolutePath();
					copy(getContentResolver().openInputStream(pData.getData()), new File(dirNewPicture));
					storePicture(false);
				} catch (IOException ex) {
					Log.e(TAG, "failed to read the picture " + pData.getData(), ex);
					Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case EDIT_TEXT:
			String aText = pData.getStringExtra("text");
			// the text is the item's headline, so it stays one line
			aTravelItem.setHeadline(aText != null ? aText.replace('\n', ' ') : null);
			showItem();
			break;
		}
	}

	/**
	 * Stores the picture at dirNewPicture in the guide's folder and gives the item its name and
	 * position; the file at dirNewPicture is deleted afterwards.
	 */
	private void storePicture(boolean pFromCamera) {
		Double[] aPosition = readPosition(dirNewPicture);
		if (aPosition == null && pFromCamera) {
			aPosition = lastKnownPosition();
		}

		Bitmap aBitmap = decodePicture(dirNewPicture);
		if (aBitmap == null) {
			Log.d(TAG, "not a picture: " + dirNewPicture);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
			return;
		}
		String aName = "img_myguide_" + new Date().getTime();
		try {
			Bitmap aPicture = Bitmap.createScaledBitmap(aBitmap, IMAGE_SIZE,
					(int) Math.round(aBitmap.getHeight() * ((double) IMAGE_SIZE / aBitmap.getWidth())), false);
			writeJpeg(aPicture, pictureFile(aName));
			writeJpeg(Bitmap.createScaledBitmap(aPicture, 60, 40, false), pictureFile("tn_" + aName));
		} catch (IOException ex) {
			Log.e(TAG, "failed to store the picture " + aName, ex);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
			return;
		}
		new File(dirNewPicture).delete();

		aTravelItem.setImage(aName);
		aTravelItem.setLatitude(aPosition != null ? aPosition[0] : null);
		aTravelItem.setLongitude(aPosition != null ? aPosition[1] : null);
		if (aPosition == null) {
			Toast.makeText(this, pFromCamera ? R.string.comments_no_gps_picture_camera : R.string.comments_no_gps_picture_gallery,
					Toast.LENGTH_LONG).show();
		}
		showItem();
	}

	/**
	 * @return latitude and longitude from the picture's EXIF data, or null when it has none
	 */
	private static Double[] readPosition(String pFile) {
		try {
			float[] aLatLong = new float[2];
			if (new ExifInterface(pFile).getLatLong(aLatLong)) {
				return new Double[] { (double) aLatLong[0], (double) aLatLong[1] };
			}
		} catch (IOException ex) {
			Log.d(TAG, "no EXIF data in " + pFile + ": " + ex);
		}
		return null;
	}

	/**
	 * @return the last known location of the enabled providers (the last provider first), or null
	 */
	private Double[] lastKnownPosition() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> aProviders = aLocationManager.getProviders(true);
		for (int i = aProviders.size() - 1; i >= 0; i--) {
			Location aLocation = aLocationManager.getLastKnownLocation(aProviders.get(i));
			if (aLocation != null) {
				return new Double[] { aLocation.getLatitude(), aLocation.getLongitude() };
			}
		}
		return null;
	}

	/**
	 * Decodes the picture, subsampled to about twice the stored width at most.
	 */
	private static Bitmap decodePicture(String pFile) {
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile, aOptions);
		aOptions.inJustDecodeBounds = false;
		aOptions.inSampleSize = Math.max(1, aOptions.outWidth / (2 * IMAGE_SIZE));
		return BitmapFactory.decodeFile(pFile, aOptions);
	}

	private static void writeJpeg(Bitmap pBitmap, File pFile) throws IOException {
		FileOutputStream aOut = new FileOutputStream(pFile);
		try {
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aOut);
		} finally {
			aOut.close();
		}
	}

	private static void copy(InputStream pIn, File pFile) throws IOException {
		OutputStream aOut = new FileOutputStream(pFile);
		try {
			byte[] aBuffer = new byte[4096];
			int aLength;
			while ((aLength = pIn.read(aBuffer)) > 0) {
				aOut.write(aBuffer, 0, aLength);
			}
		} finally {
			pIn.close();
			aOut.close();
		}
	}
}

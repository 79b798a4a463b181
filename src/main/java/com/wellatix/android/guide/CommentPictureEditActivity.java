/*
 * Handles the results that come back to the picture-editing screen: a camera shot, a gallery pick
 * or edited text, each written into the inherited aTravelItem. A camera picture takes its GPS from
 * its EXIF tags; if it has none, the last known device location is used and written back into the
 * file. The picture is then stored three ways under the content-code folder in the app's files: a
 * 720-pixel-wide JPEG, a 60x40 thumbnail and an unchanged "_org" copy. Gallery picks are stored
 * the same way, but only when the image already carries GPS; otherwise a dialog closes the
 * activity. The MD5 helpers fingerprint the source file, and the hex digest goes into the item's
 * phone field.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Bearbeite Kommentar Bild
 * A MyGuidePictureEditActivity
 *
 */
public class CommentPictureEditActivity extends MyGuidePictureEditActivity {
    /**
     * Target width in pixels for the stored picture; the height follows the source aspect ratio,
     * so a 1440x1080 bitmap becomes 720x540. It is a double so the ratio used when scaling is
     * computed in floating point.
     */
    private static double IMAGE_SIZE = 720;

    /**
     * Any result other than OK closes the activity, including a cancelled camera or gallery pick.
     * The request codes and dirNewPicture, the path the camera wrote to, come from the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE: {
                    // The camera branch does nothing when no target path was recorded before the
                    // camera started.
                    if( dirNewPicture != null ) {
                        ExifInterface exifData = null;
                        boolean hasGPS = false;
                        // getLatLong fills this array with latitude then longitude; the location
                        // fallback overwrites it, so the same array feeds the travel item further
                        // down.
                        float [] gpsData = new float [2];
                        try {
                            exifData = new ExifInterface(dirNewPicture);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // exifData stays null when the file could not be opened; GPS then counts
                        // as absent, and the location fallback below, which writes into the file,
                        // is skipped.
                        if(exifData != null) {
                            // getLatLong returns false when the file has no usable GPS tags,
                            // leaving gpsData unchanged.
                            hasGPS = exifData.getLatLong(gpsData);
                        }

                        // es sind keine GPS Daten in der Datei vorhanden, diese setzen
                        if( !hasGPS ) {
                            // getProviders(true) lists only enabled providers; the loop runs from
                            // the last entry to the first and stops at the first cached fix, so no
                            // new fix is requested and l stays null when nothing is cached.
                            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                            List<String> providers = lm.getProviders(true);

                            /* Loop over the providers backwards and take the first known location */
                            Location l = null;

                            for (int i=providers.size()-1; i>=0; i--) {
                                l = lm.getLastKnownLocation(providers.get(i));
                                if (l != null) break;
                            }

                            double[] gps = new double[2];
                            if (l != null) {
                                gps[0] = l.getLatitude();
                                gps[1] = l.getLongitude();
                            }

                            // Write GPS Data to File

                            if (l != null && exifData != null) {
                                // These float copies are what the travel item receives; the EXIF
                                // rationals below are built from the double values.
                                gpsData[0] = (float) l.getLatitude();
                                gpsData[1] = (float) l.getLongitude();
                                // Converts decimal degrees to EXIF degrees/minutes/seconds
                                // rationals, with seconds held in thousandths: 48.1375 gives 48/1,
                                // 8/1, 15000.0/1000. The rationals hold the absolute value; south
                                // and west go into the ref tags below.
                                double absLat = Math.abs(l.getLatitude());
                                int num1Lat = (int)Math.floor(absLat);
                                int num2Lat = (int)Math.floor((absLat - num1Lat) * 60);
                                double num3Lat = (absLat - ((double)num1Lat+((double)num2Lat/60)))*3600000;

                                double absLon = Math.abs(l.getLongitude());
                                int num1Lon = (int)Math.floor(absLon);
                                int num2Lon = (int)Math.floor((absLon - num1Lon) * 60);
                                double num3Lon = (absLon - ((double)num1Lon+((double)num2Lon/60)))*3600000;

                                exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat+"/1,"+num2Lat+"/1,"+num3Lat+"/1000");
                                exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Lon+"/1,"+num2Lon+"/1,"+num3Lon+"/1000");

                                // A latitude of exactly 0 goes to the else branch and is tagged
                                // "S", and a longitude of 0 becomes "W"; with a zero magnitude the
                                // position is the same.
                                if (l.getLatitude() > 0) {
                                    exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                                } else {
                                    exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                                }

                                if (l.getLongitude() > 0) {
                                    exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                                } else {
                                    exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                                }

                                // The GPS time and date stamps come from the phone clock, in the
                                // default time zone, when the result arrives, not from the time of
                                // the location fix.
                                SimpleDateFormat fmt_Exif = new SimpleDateFormat("HH:mm:ss");
                                String timestamp = fmt_Exif.format(new Date());
                                exifData.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, timestamp);

                                SimpleDateFormat fmt_Exif1 = new SimpleDateFormat("yyyy:MM:dd");
                                String datestamp = fmt_Exif1.format(new Date());
                                exifData.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, datestamp);

                                try {
                                    // saveAttributes rewrites the JPEG on disk, so the MD5 taken
                                    // afterwards covers the new tags. A failure here is only
                                    // logged; hasGPS still becomes true and the coordinates still
                                    // go into the item.
                                    exifData.saveAttributes();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                hasGPS = true;
                            }

                        }
                        // The dialog is non-blocking, so processing below still stores the
                        // picture, without a position; the activity closes only once OK is tapped.
                        if( !hasGPS ){
                            AlertDialog.Builder sd = new AlertDialog.Builder(this);
                            sd.setMessage(getResources().getString(R.string.comments_no_gps_picture_camera));
                            sd.setTitle("Kein GPS");
                            sd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            sd.show();
                        }

                        // If reading the file fails, hash keeps its initial value and that value
                        // is stored in the phone field.
                        String hash = "";
                        try
                        {
                            hash = getMD5Checksum(dirNewPicture);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Uri selectedImage2 = Uri.fromFile(new File(dirNewPicture));
                        if (selectedImage2 != null) {
                            // This millisecond timestamp is the shared base name of the scaled
                            // picture, the _org copy and the tn_ thumbnail, and it is what
                            // setImage stores.
                            String filename = String.valueOf(new Date().getTime());
                            try {
                                // Output goes into a subfolder named by the current content code
                                // inside getFilesDir(). FileOutputStream does not create folders,
                                // so a missing folder throws, and that is handled by the
                                // IOException catch below.
                                String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
                                DisplayMetrics metrics = new DisplayMetrics();
                                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                int deviceWidth = metrics.widthPixels;
                                int deviceHight = metrics.heightPixels;
                                int inSampleSize = 1;

                                // This first pass decodes only the dimensions, so the sample
                                // factor can be chosen without loading any pixels.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(dirNewPicture, options);
                                int imageHeight = options.outHeight;
                                int imageWidth = options.outWidth;

                                // The factor is the smaller of the rounded height and width ratios
                                // to the screen. For example, a 4000x3000 photo on a 1080x1920
                                // screen gives heightRatio round(1.5625)=2 and widthRatio
                                // round(3.70)=4, so inSampleSize is 2. Pictures that fit the
                                // screen keep the factor 1.
                                if( imageHeight > deviceHight || imageWidth > deviceWidth ){
                                    final int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
                                    final int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);

                                    if (heightRatio < widthRatio)
                                        inSampleSize = heightRatio;
                                    else
                                        inSampleSize = widthRatio;
                                }

                                final InputStream imageStream = getContentResolver().openInputStream(selectedImage2);
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = inSampleSize;
                                // The second pass decodes the pixels through the content resolver
                                // at the chosen factor. This bitmap is what the image view shows,
                                // while only the scaled copies below are written out.
                                Bitmap bitmap1 = BitmapFactory.decodeStream(imageStream, new Rect(-1,-1,-1,-1), opt);
                                try {
                                    String aFileNameNew = currentContentCode + "/" + filename +".jpg";
                                    FileOutputStream aFileOutputStream = new FileOutputStream(new File(getFilesDir(), aFileNameNew));

                                    String aFileNameNewORG = currentContentCode + "/" + filename +"_org.jpg";
                                    // The _org file is a byte copy of the camera file, so it keeps
                                    // any EXIF tags. The scaled JPEGs are re-encoded from bitmaps
                                    // and carry none.
                                    copy(new File(selectedImage2.getPath()), new File(getFilesDir(), aFileNameNewORG));

                                    // For example, a 2000x1500 bitmap becomes 720 by round(1500 *
                                    // 720 / 2000) = 540.
                                    Bitmap b = Bitmap.createScaledBitmap(bitmap1,
                                            (int) IMAGE_SIZE,
                                            (int) Math.round( ((double) bitmap1.getHeight() * (IMAGE_SIZE / (double) bitmap1.getWidth()) ) ),
                                            false);
                                    b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                    b.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
                                    aFileOutputStream.close();

                                    String aTnFileNameNew = currentContentCode + "/" + "tn_" + filename +".jpg";
                                    FileOutputStream aFileOutputStream1 = new FileOutputStream(new File(getFilesDir(), aTnFileNameNew));
                                    // The thumbnail is made from the 720-wide bitmap and is forced
                                    // to 60x40 without keeping the aspect ratio.
                                    Bitmap tnb = Bitmap.createScaledBitmap(b, 60, 40, false);
                                    tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream1);
                                    aFileOutputStream1.close();

                                    aTravelItem.setImage(String.valueOf(filename));
                                    // Without GPS only the image name and hash are set; any
                                    // coordinates already on the item stay as they were.
                                    if (hasGPS) {
                                        aTravelItem.setLatitude(gpsData[0]);
                                        aTravelItem.setLongitude(gpsData[1]);
                                    }
                                    // Here the phone field gets just the MD5 hex, while the
                                    // gallery branch also appends the GPS date and time.
                                    aTravelItem.setPhone(hash);

                                    final ImageView aImageView;
                                    aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
                                    aImageView.setImageBitmap(bitmap1);
                                    aImageView.setVisibility(View.VISIBLE);
                                } catch (IOException e) {
                                    Log.e("Error I/O", "Could not write test");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case SELECT_PICTURE: {
                    Uri selectedImage1 = data.getData();
                    if( selectedImage1 != null ){
                        Date date = new Date();
                        // Gallery copies get an img_myguide_ prefix before the timestamp, unlike
                        // camera pictures.
                        String filename = "img_myguide_" + String.valueOf(date.getTime());

                        try {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                            // This decodes at half the width and half the height of the source.
                            options.inSampleSize = 2;

                            ExifInterface exifData = null;
                            boolean hasGPS = false;
                            float [] gpsData = new float [2];
                            String gpsDate = "";
                            String gpsTime = "";
                            String hash = "";

                            try {
                                final String[] proj = { MediaStore.Images.Media.DATA };
                                // The picked content URI is turned into a file path through the
                                // MediaStore DATA column. MD5 and EXIF are read from that path,
                                // while the pixels are read through the URI. A failure here that
                                // is not an IOException skips the rest of the branch through the
                                // outer catch, with no dialog.
                                final CursorLoader loader = new CursorLoader(getApplicationContext(), selectedImage1, proj, null, null, null);
                                final Cursor cursor = loader.loadInBackground();
                                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                final String pa = cursor.getString(column_index);
                                try
                                {
                                    hash = getMD5Checksum(pa);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                exifData = new ExifInterface(pa);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if(exifData != null) {
                                // There is no device-location fallback in this branch; only GPS
                                // already stored in the picture counts.
                                hasGPS = exifData.getLatLong(gpsData);
                                gpsDate = exifData.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
                                gpsTime = exifData.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
                            }

                            if( hasGPS ) {
                                final InputStream imageStream = getContentResolver().openInputStream(selectedImage1);
                                Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

                                int height  =  bitmap.getHeight();

                                try {
                                    String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
                                    String aFileNameNew = currentContentCode + "/" + filename +".jpg";
                                    FileOutputStream aFileOutputStream = new FileOutputStream(new File(getFilesDir(), aFileNameNew));

                                    String aFileNameNewORG = currentContentCode + "/" + filename +"_org.jpg";
                                    // The _org copy streams the original bytes from the content
                                    // URI, so its EXIF survives.
                                    copy(getContentResolver().openInputStream(selectedImage1), new File(getFilesDir(), aFileNameNewORG));

                                    // This scales the half-size decode: a 4000x3000 source decodes
                                    // to 2000x1500 and is stored at 720x540, at JPEG quality 75
                                    // instead of the camera branch's 80.
                                    Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) IMAGE_SIZE, (int) Math.round( ((double) bitmap.getHeight() * (IMAGE_SIZE / (double) bitmap.getWidth()) ) ), false);
                                    b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                    b.compress(Bitmap.CompressFormat.JPEG, 75, aFileOutputStream);
                                    aFileOutputStream.close();

                                    String aTnFileNameNew = currentContentCode + "/" + "tn_" + filename +".jpg";
                                    FileOutputStream aFileOutputStream1 = new FileOutputStream(new File(getFilesDir(), aTnFileNameNew));
                                    // Unlike the camera branch, the thumbnail is scaled from the
                                    // half-size decode rather than from the 720-wide copy.
                                    Bitmap tnb = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
                                    tnb.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                    tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream1);
                                    aFileOutputStream1.close();

                                    aTravelItem.setImage(String.valueOf(filename));
                                    aTravelItem.setLatitude(gpsData[0]);
                                    aTravelItem.setLongitude(gpsData[1]);
                                    // The phone field stores the hash, the GPS datestamp and the
                                    // GPS timestamp, joined by underscores.
                                    aTravelItem.setPhone(hash+"_"+gpsDate+"_"+gpsTime);
                                    final ImageView aImageView;
                                    aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
                                    // The view shows the 720-wide copy, while the camera branch
                                    // shows the sampled decode.
                                    aImageView.setImageBitmap(b);
                                    aImageView.setVisibility(View.VISIBLE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialog.Builder sd = new AlertDialog.Builder(this);
                                sd.setMessage(getResources().getString(R.string.comments_no_gps_picture_gallery));
                                sd.setTitle("Kein GPS");
                                sd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                sd.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case EDIT_TEXT: {
                    // The editor's "text" extra becomes the headline with line feeds replaced by
                    // spaces; if the extra is missing, the headline is set to null.
                    Bundle extras = data.getExtras();
                    String text = (String)extras.get("text") ;

                    if( text != null ){
                        text = text.replaceAll("\n", " ");
                    }

                    aTravelItem.setHeadline(text);

                    break;
                }
            }
        }
        else {
            this.finish();
        }
    }

    /**
     * Turns the digest into lowercase hex. Adding 0x100 before toString(..., 16) and dropping the
     * first character pads each byte to two digits: 0x0a gives "10a", which becomes "0a", so 16
     * bytes give 32 characters.
     */
    public static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";

        for (int i=0; i < b.length; i++) {
            result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    /**
     * Reads the file in 1024-byte chunks and feeds each chunk to the digest until read returns -1,
     * then returns the 16-byte MD5. A missing file throws at once.
     */
    public static byte[] createChecksum(String filename) throws Exception {
        InputStream fis =  new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    /**
     * Opens the source file and hands the stream to the overload below, which closes it.
     */
    private static void copy(File src, File dstFile) throws IOException {
        copy(new FileInputStream(src), dstFile);
    }

    /**
     * Creates or overwrites dstFile and copies until read returns 0 or less. This method closes
     * the stream it is given, so callers must not reuse it.
     */
    private static void copy(InputStream in, File dstFile) throws IOException {
        OutputStream out = new FileOutputStream(dstFile);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}

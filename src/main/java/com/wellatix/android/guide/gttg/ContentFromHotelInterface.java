/*
 * Loads hotel content for a booking, either by content code or by booking number plus zip, and
 * stores it under a folder named after the content code that the response itself returns. callUrl
 * does the download, treats any response containing "status=" as a provider error, writes
 * hotel.tlc, saves the code as a property and returns "status=200"; local failures return
 * "status=7000". getHotelImageAndSafe builds its folder from that saved property, so it expects
 * callUrl to have stored a code first. The image it writes, img_hotel.jpg, is the name callUrl
 * rewrites hotel image references to.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * Lade Webcontent vom Content-Provider
 * 
 * 
 */

public class ContentFromHotelInterface {

	public static final String	URL_DATA		= "https://tds-provider.guide-content.example/provider.php?request_id=get_content_per_booking_data&mode=tlc";
	public static final String	URL_CODE		= "https://tds-provider.guide-content.example/provider.php?request_id=get_content_per_code&mode=tlc";

	private static final int	TIMEOUT	= 8000;

	public static String getTravelItemAndSafe(Context pContext, String code, boolean noActivityChange) {

		String url_address = "";

		// The code is appended to the query as given, with no URL encoding.
		url_address = URL_CODE + "&code=" + code;
		String partner = "&pid=" + pContext.getString(R.string.app_partner_id);
		url_address = (url_address + partner);
		return callUrl(url_address, pContext, noActivityChange);
	}

	public static String getTravelItemFromDataAndSafe(Context pContext, String pZip, String pNumber, boolean noActivityChange) {
		String url_address = "";
		// Booking number and zip are sent as given; the partner id is added after them, as in the
		// code lookup.
		url_address = URL_DATA + "&bookingnumber=" + pNumber + "&zip=" + pZip;
		String partner = "&pid=" + pContext.getString(R.string.app_partner_id);
		url_address = (url_address + partner);

		return callUrl(url_address, pContext, noActivityChange);

	}

	/*
	 * Zu urlAddress wird der Content geladen; a failed connection opens the splash screen unless
	 * noActivityChange is set.
	 */
	private static String callUrl(String urlAddress, Context pContext, boolean noActivityChange) {
		Log.d("URL wird aufgerufen", "call url " + urlAddress);
		String code = "";
		String linegesamt = "";

		// Verbindung wird über HTTP aufgebaut
		try {
			// Get Data from Webinterface
			URL url = new URL(urlAddress);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			// If several contentcode= lines arrive, the last one wins. Every line, the first
			// included, is prefixed with a newline, so linegesamt starts with "\n".
			while ((line = rd.readLine()) != null) {
				if (line.startsWith("contentcode=")) {
					code = line.replace("contentcode=", "");
				}
				linegesamt += "\n" + line;
			}
			Log.d("NewContentCode", "Code" + " : " + code);

			Log.d("Response: ", "GTTG " + linegesamt);

			// Erkenne Fehler
			if (null != linegesamt && linegesamt.indexOf("status=") != -1) {
				Log.d("Achtung", "GTTG Invalid Code");
				return linegesamt;
			}

		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			if (!noActivityChange) {
				Intent aIntent = new Intent(pContext, SplashActivity.class);
				aIntent.putExtra("Internet", "Internet Problem");
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				pContext.startActivity(aIntent);
			}
			// status=7000 marks a local failure: a network error here, and a rejected code or a
			// write error further down.
			return "status=7000";
		}
		//
		// Save Data
		// Delete old file
		try {

			BufferedOutputStream aOutputStream = null;
			BufferedWriter aBufferedWriter = null;
			OutputStreamWriter aOutputStreamWriter = null;
			//
			File codeDir = new File(pContext.getFilesDir(), code);
			// The folder name comes from the server response, so it is checked before any file
			// operation; a code such as "../x" resolves outside the files directory and is
			// refused.
			if (!isInsideFilesDir(pContext, codeDir)) {
				Log.e(TravelContentRepository.class.getName(), "invalid content code: " + code);
				return "status=7000";
			}
			String aFilenameNew = code + "/" + "hotel.tlc";
			File file = new File(pContext.getFilesDir(), aFilenameNew);

			// Deleting first matters because the stream below opens in append mode; if the delete
			// fails (logged only), the new text is added after the old content.
			Boolean delete = file.delete();
			if (delete == false) {
				Log.d("LIB", "cant delete " + aFilenameNew);
			}

			String path = pContext.getFilesDir().getAbsolutePath() + "/" + code + "/";
			File newdir = new File(path);
			// Creates the code folder on first use; if it already exists, mkdirs leaves it as is.
			newdir.mkdirs();
			path += "hotel.tlc";
			aOutputStream = new BufferedOutputStream(new FileOutputStream(path, true));
			aOutputStreamWriter = new OutputStreamWriter(aOutputStream, "UTF-8");
			aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			// Bild auf img_bild anpassen
			linegesamt = linegesamt.replace("=hotel.jpg", "=img_hotel.jpg");

			Log.d("linetowrite", "save hotel: " + linegesamt);
			aBufferedWriter.write(linegesamt);

			if (null != aBufferedWriter)
				aBufferedWriter.close();
			if (null != aOutputStream)
				aOutputStream.close();
			// Code speichern
			// Code saved Prop
			TTG_App.saveProp(pContext, TTG_App.PROP_CONTENTCODE, code);
			linegesamt = "status=200"; // Wenn alles gut ging
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: hotel.tlc", e);
			linegesamt = "status=7000";
		}
		return linegesamt;
	}

	/**
	 * Both paths are canonical, so "." and ".." segments and links are resolved before comparing.
	 * Adding the separator keeps a sibling such as "filesX" from passing the prefix test. An
	 * IOException from getCanonicalPath reaches callUrl's catch and yields status=7000.
	 */
	private static boolean isInsideFilesDir(Context pContext, File pFile) throws IOException {
		String base = pContext.getFilesDir().getCanonicalPath();
		String target = pFile.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * 
	 * Lade das hotelbild vom Content-Provider
	 * 
	 */

	public static boolean getHotelImageAndSafe(Context pContext, String url_address, boolean noActivityChange) {

		// Returns true only after the bitmap was downloaded, compressed and written; any exception
		// leaves it false.
		boolean success = false;

		try {
			Log.d("Load Hotel Image", "GTTG read hotel: " + url_address);
			URL urlConnection = new URL(url_address);
			HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
			connection.connect();
			// BitmapFactory.decodeStream returns null for data it cannot decode; compress then
			// throws, the generic catch logs it and the method returns false.
			Bitmap hotelImage = BitmapFactory.decodeStream(connection.getInputStream());

			Log.d("FreeMemory", String.valueOf(Runtime.getRuntime().freeMemory()));
			Log.d("MaxMemory", String.valueOf(Runtime.getRuntime().maxMemory()));
			// The folder comes from the content code that callUrl saved, so the image lands next
			// to that code's hotel.tlc.
			String my_filepath = pContext.getFilesDir() + "/" + TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE) + "/";
			File my_dir_file = new File(my_filepath);
			my_dir_file.mkdirs();
			my_filepath += "img_hotel.jpg";
			// false overwrites any earlier image; quality 90 is passed to JPEG compression below.
			FileOutputStream aFileOutputStream = new FileOutputStream(new File(my_filepath), false);
			hotelImage.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
			aFileOutputStream.close();
			success = true;
		} catch (IOException e) {
			Log.e("Error I/O", "Could not write hotel image");
		} catch (Exception e) {
			Log.e("Error", " " + e.getMessage());
		}
		return success;
	}

}

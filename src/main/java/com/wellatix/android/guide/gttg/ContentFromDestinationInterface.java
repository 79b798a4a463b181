/*
 * Builds a content-provider request for the device language (German, otherwise English) and the
 * partner id from resources, then either parses the response into a TravelContent or stores its
 * raw text in the app-private file otherDestinations.tlc. The three static methods share only the
 * URL and TIMEOUT constants and keep no state between calls. Both saving overloads split the
 * response so that each known key starts its own line before writing. They differ only on network
 * failure: one opens the splash screen, the other returns false.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 
 * Lade Webcontent vom Content-Provider
 * 
 * 
 */

public class ContentFromDestinationInterface {

	public static final String	URL			= "http://install.guide-content.example/tmp/content-provider/provider.php?request_id=destinationFull";

	/**
	 * Milliseconds, set separately for connecting and for reading, so a server that accepts but
	 * then stalls also fails after 8 seconds instead of blocking the calling thread.
	 */
	private static final int	TIMEOUT	= 8000;

	/**
	 * 
	 * Lade das tlc vom Content-Provider
	 * 
	 */

	public static TravelContent getTravelContent(Context pContext) {

		TravelContent tlc = null;

		String aLanguage = Locale.getDefault().getLanguage();

		if (null != aLanguage) {
			// Only German is passed through; any other device language, for example "fr", is sent
			// as "en", so the provider only ever receives de or en.
			if (!aLanguage.equals("de")) {
				aLanguage = "en";
			}
		}

		String lang = "&lang=" + aLanguage;

		String aUrl = URL + lang;

		String pid = "&pid=" + pContext.getString(R.string.app_partner_id);
		aUrl += pid;

		// Verbindung wird über HTTP aufgebaut
		URL url;

		// Every failure, including one thrown while readContent parses the stream, lands in the
		// catch below, so callers get null rather than an exception.
		try {
			url = new URL(aUrl);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);

			tlc = TravelContentRepository.readContent(conn.getInputStream(), null);

		} catch (Exception e) {
			Log.d("Error", "Internet Connection " + e.getClass().toString() + e.getMessage());
		}

		return tlc;

	}

	/**
	 * On a network failure this opens SplashActivity with an "Internet" extra and NO_HISTORY, then
	 * returns before the saved file is touched, so the previous otherDestinations.tlc stays in
	 * place.
	 */
	public static void getTravelItemAndSafe(Context pContext) {
		String aLanguage = Locale.getDefault().getLanguage();
		if (null != aLanguage) {
			if (!aLanguage.equals("de"))
				aLanguage = "en";
		}
		String lang = "&lang=" + aLanguage;
		String url_address = URL + lang;
		String pid = "&pid=" + pContext.getString(R.string.app_partner_id);
		url_address += pid;

		String linegesamt;
		// Verbindung wird über HTTP aufgebaut
		try {
			// Get Data from Webinterface
			linegesamt = "";
			URL url = new URL(url_address);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are rejoined with single newlines and no leading one; an empty response leaves
			// linegesamt as "", and an empty file is still written.
			while ((line = rd.readLine()) != null) {
				if (linegesamt.length() != 0) {
					linegesamt += "\n" + line;
				} else {
					linegesamt += line;
				}
			}
		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			Intent aIntent = new Intent(pContext, SplashActivity.class);
			aIntent.putExtra("Internet", "Internet Problem");
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			pContext.startActivity(aIntent);
			return;
		}

		// Save Data in File
		FileOutputStream aOutputStream = null;
		BufferedWriter aBufferedWriter = null;
		OutputStreamWriter aOutputStreamWriter = null;
		try {
			// MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
			aOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
			aOutputStreamWriter = new OutputStreamWriter(aOutputStream, "UTF-8");
			aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			//
			// Each new ITEM starts with "headline"
			linegesamt = linegesamt.replace("headline=", "\nheadline=");
			// Together with the headline step above, each key gets its own line: "headline=A
			// cat=B" becomes "\nheadline=A \ncat=B". String.replace matches plain substrings, so
			// these keys are split wherever they occur in the text.
			linegesamt = linegesamt.replace("cat=", "\ncat=");
			linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
			linegesamt = linegesamt.replace("type=", "\ntype=");
			linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
			Log.d("linetowrite", " " + linegesamt);
			aBufferedWriter.write(linegesamt);

			// Closing the writer flushes its 4096-character buffer into the file; without this
			// close the text could stay in memory.
			if (null != aBufferedWriter)
				aBufferedWriter.close();

			if (null != aOutputStream)
				aOutputStream.close();

		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);

		}

	}

	/**
	 * Returns false only when the download fails, and starts no activity then; it returns true
	 * otherwise, even when writing the file failed, because that IOException is only logged.
	 */
	public static boolean getTravelItemAndSafe(Context pContext, boolean noActivityChange) {
		String aLanguage = Locale.getDefault().getLanguage();
		if (null != aLanguage) {
			if (!aLanguage.equals("de"))
				aLanguage = "en";
		}
		String lang = "&lang=" + aLanguage;
		String url_address = URL + lang;
		String pid = "&pid=" + pContext.getString(R.string.app_partner_id);
		url_address += pid;

		String linegesamt;
		// Verbindung wird über HTTP aufgebaut
		try {
			// Get Data from Webinterface
			linegesamt = "";
			URL url = new URL(url_address);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				if (linegesamt.length() != 0) {
					linegesamt += "\n" + line;
				} else {
					linegesamt += line;
				}
			}
			Log.d("Response: ", linegesamt);
		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			return false;
		}

		// Save Data in File
		FileOutputStream aOutputStream = null;
		BufferedWriter aBufferedWriter = null;
		OutputStreamWriter aOutputStreamWriter = null;
		try {
			aOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
			aOutputStreamWriter = new OutputStreamWriter(aOutputStream, "UTF-8");
			aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			//
			// Each new ITEM starts with "headline"
			linegesamt = linegesamt.replace("headline=", "\nheadline=");
			linegesamt = linegesamt.replace("cat=", "\ncat=");
			linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
			linegesamt = linegesamt.replace("type=", "\ntype=");
			linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
			Log.d("linetowrite", " " + linegesamt);
			aBufferedWriter.write(linegesamt);

			if (null != aBufferedWriter)
				aBufferedWriter.close();

			if (null != aOutputStream)
				aOutputStream.close();

		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);
		}
		return true;

	}

}

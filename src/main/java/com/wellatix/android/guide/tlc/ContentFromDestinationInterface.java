/*
 * Downloads the destination list from the guide service in German or English and stores it as the
 * private file otherDestinations.tlc, with each known key moved onto its own line. Both methods
 * build the same URL, read the whole response into one string, and write the file only after the
 * download has finished. They differ when the download fails. The first overload logs the error
 * and opens the main menu activity with an "Internet" extra. The second only returns false.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.helper.MenuHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ContentFromDestinationInterface {
	/**
	 * Base request without a language; each call appends one, giving for example
	 * "...&platform=android&lang=en".
	 */
	public static final String URL = "http://guide-dev.example:8080/GoogleMapsServer/service?request_id=destination&platform=android";
	private static final int TIMEOUT = 8000;

	public static void getTravelItemAndSafe(Context pContext) {
		final String locale = Locale.getDefault().getLanguage();
		String lang;
		// Only German is kept and every other language maps to English, so "fr" gives "&lang=en"
		// and "de" gives "&lang=de".
		if(locale!=null && !locale.equals("de")){
			lang = "en";
		}else{
			lang = locale;
		}
		final String language = "&lang="+lang;
		final String url_address = URL + language;

		// A failed download returns before the write below, so otherDestinations.tlc is kept.
		String linegesamt = "";
		try {
			URL url = new URL(url_address);
			URLConnection conn = url.openConnection();
			// Both timeouts are 8000 ms, so a stalled connect or read ends in the catch below
			// instead of blocking the caller indefinitely.
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			while ((line = rd.readLine()) != null) {
				// Lines are joined with "\n" and no trailing newline, so the lines "a" and "b"
				// become "a\nb"; the first line gets no leading separator.
				if (linegesamt.length() != 0) {
					linegesamt += "\n" + line;
				} else {
					linegesamt += line;
				}
			}

		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
			// FLAG_ACTIVITY_NEW_TASK is required because pContext need not be an Activity, and
			// starting an activity from any other context needs a new task.
			final Intent aIntent = new Intent(pContext, MenuHelper.MainMenu);
			aIntent.putExtra("Internet", "Internet Problem");
			aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If starting the class throws, the component is rebuilt from this package's name plus
			// the simple class name.
			try {
				// either start the activity via it's class
				pContext.startActivity(aIntent);
			} catch (Exception aEx) {
				// The substring keeps the leading dot, so "x.y.Menu" gives ".Menu", which is then
				// appended to the package name to form the fallback class name.
				final String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				// or via its name
				aIntent.setClassName(pContext.getPackageName(), pContext.getPackageName() + classNameforIntent);
				pContext.startActivity(aIntent);
			}
			return;
		}

		try {
			// MODE_PRIVATE replaces any earlier file in the app's private files directory instead
			// of appending, so even an empty response leaves an empty file.
			FileOutputStream aOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
			OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(aOutputStream, "UTF-8");
			BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			// Each key starts a new line before writing; only "cat=" is a key, so a word such as
			// "location" stays whole.
			linegesamt = linegesamt.replace("headline=", "\nheadline=");
			linegesamt = linegesamt.replace("cat=", "\ncat=");
			linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
			linegesamt = linegesamt.replace("type=", "\ntype=");
			linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
			Log.d("linetowrite", " " + linegesamt);
			aBufferedWriter.write(linegesamt);
			if (aBufferedWriter != null) {
				aBufferedWriter.close();
			}
			if (aOutputStream != null) {
				aOutputStream.close();
			}
		} catch (IOException e) {
			// A write failure is only logged; this overload has no return value to report it, and
			// the menu is not opened.
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);
		}
	}

	/**
	 * Runs the same download and write as the overload above but never starts an activity, so the
	 * caller must handle a false result itself.
	 */
	public static boolean getTravelItemAndSafe(Context pContext, boolean noActivityChange) {
		final String locale = Locale.getDefault().getLanguage();
		final String lang;
		if(locale!=null && !locale.equals("de")){
			lang = "en";
		}else{
			lang = locale;
		}
		final String language = "&lang="+lang;
		final String url_address = URL + language;
		String linegesamt;
		try {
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

			// Returning here leaves the existing file unchanged and starts no activity.
			return false;
		}

		try {
			FileOutputStream aOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
			OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(aOutputStream, "UTF-8");
			BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
			linegesamt = linegesamt.replace("headline=", "\nheadline=");
			linegesamt = linegesamt.replace("cat=", "\ncat=");
			linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
			linegesamt = linegesamt.replace("type=", "\ntype=");
			linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
			aBufferedWriter.write(linegesamt);
			if (aBufferedWriter != null) {
				aBufferedWriter.close();
			}
			if (aOutputStream != null) {
				aOutputStream.close();
			}

		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);
		}
		// True only means the download succeeded; a failed write above is logged but still reaches
		// this line.
		return true;
	}

}

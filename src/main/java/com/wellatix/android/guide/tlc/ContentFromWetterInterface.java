/*
 * Downloads the weather entry for one code and stores it in the current content code folder as the
 * lowercased code plus ".tlc", with each known key moved onto its own line. It returns false only
 * when the download fails. A failed write is logged and the method still returns true.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ContentFromWetterInterface {
	public static final String URL = "http://weather-service.example:8099/GuideService/service";

	private static final int TIMEOUT = 8000;

	public static boolean getTravelItemAndSafe(Context pContext, String code, boolean noActivityChange) {
		final String url_address = URL + "?request_id=wetter&code=" + code;
		String lang = Locale.getDefault().getLanguage();
		// Unlike the destination request, the default language is sent unchanged, so "fr" gives
		// "&lang=fr".
		final String language = "&lang=" + lang;

		String linegesamt;
		try {
			linegesamt = "";
			URL url = new URL(url_address + language);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			while ((line = rd.readLine()) != null) {
				// Lines are joined with no separator, so line breaks in the response are lost
				// before the key splitting below.
				linegesamt += line;
			}
			Log.d("Response: ", linegesamt);
		} catch (Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());

			return false;
		}

		try {
			String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
			// The lowercased code matches the name DisplayContext.loadContent reads for a wetter
			// screen; for example, code "ABC" under content code "c1" gives c1/abc.tlc.
			String aFilenameNew = currentContentCode + "/" + code.toLowerCase() + ".tlc";
			// FileOutputStream does not create the content code folder; if it is missing, the
			// resulting FileNotFoundException is caught below as an IOException.
			FileOutputStream aOutputStream = new FileOutputStream(new File(pContext.getFilesDir(), aFilenameNew));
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
			// The logged name uses the code as given, not the lowercased file name.
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + code + ".tlc", e);
		}
		return true;
	}
}

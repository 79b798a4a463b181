/*
 * Reads and writes line-based key=value content files as TravelContent objects holding TravelItem
 * entries, where each item is a run of attribute lines closed by a NEXT=NEXT line. The
 * Context-based readers resolve a name through a fallback chain: a language-adjusted name under
 * the content-code folder of the app's files directory, the same name with ".tlc" or a locale
 * suffix appended, the name relative to the files directory root, and finally raw resources
 * packaged with the app. When the base name appears in a string array resource, the matching
 * entries of the "myguide" content are appended to the result. Writing uses the same format, so a
 * written file parses back through readContent, with line breaks stored as #LB#. The content code
 * is read through TTG_App.loadProp on each call, so the folder used depends on that stored
 * property at call time.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Stateless static helper; every method takes the Context it needs, and the only shared values are
 * the key constants below.
 */
public class TravelContentRepository {

	/**
	 * The public constants are the keys matched in setAttribute against the text before the first
	 * '=' of a line, and the keys writeToBuffer emits, so changing one changes the file format in
	 * both directions.
	 */
	public static final String REF_ID = "refid";

	public static final String REF_FILE = "reffile";

	public static final String VIDEOLINK = "videolink";

	public static final String AUDIOTOUR = "audiotour";

	public static final String EVENTDATE = "date";

	public static final String TELBLOCK = "telblock";

	public static final String LATITUDE = "latitude";

	public static final String LONGITUDE = "longitude";

	public static final String FILENAME = "filename";

	public static final String FILE = "file";

	public static final String WEBSITE = "website";

	public static final String BOOKINGWEBSITE = "bookingwebsite";

	public static final String PHONE = "phone";

	public static final String EMAIL = "email";

	public static final String BUSINESSHOURS = "oeffnungszeiten";

	public static final String TYPE = "type";

	public static final String SCREENTYPE = "screentype";

	public static final String HALL = "hall";

	public static final String PRICE = "preis";

	public static final String PRESENT_ACTION = "presentAction";

	public static final String RATE = "rate";

	public static final String IMAGE = "image";

	public static final String SLIDESHOW = "slideshow";

	public static final String DESCRIPTION = "beschreibung";

	public static final String HEADLINE = "headline";

	public static final String CODE = "code";

	public static final String CONTENTCODE = "contentcode";

	public static final String AUTHOR = "author";

	public static final String CONTENTAUTHOR = "contentauthor";
	
	public static final String CONTENT = "content";

	public static final String VMARKETLINK = "vm";

	public static final String ICON = "icon";

	public static final String CAT = "cat";

	public static final String CONTACTDATA = "kontaktdaten";

	/**
	 * Used as a prefix, not a whole key: setAttribute ignores any key that starts with it.
	 */
	public static final String LINK = "link-";

	public static final String IMG_BESCHREIBUNG = "imgbeschreibung";

	/**
	 * Checked after trimming, so an indented ";" line is also skipped.
	 */
	private static final String COMMENT = ";";

	/**
	 * A line whose key is NEXT closes the current item; writeToBuffer ends every item with
	 * NEXT=NEXT.
	 */
	private static final String NEXTITEM = "NEXT";

	/**
	 * Only the first '=' splits a line, so values may themselves contain '='.
	 */
	private static final char DEL = '=';

	/**
	 * Delegates with isRZDependend set to true, so the file is placed under the content-code
	 * folder.
	 */
	public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent) throws Exception {
		writeContent(pContext, pFilename, pTravelContent, true);
	}
	
	/**
	 * The file goes to <content code>/<pFilename> inside the files directory, or directly to the
	 * files directory when isRZDependend is false. The folder is not created here; if it is
	 * missing, FileOutputStream throws FileNotFoundException, which is only logged like every
	 * other write failure, so only a failure of the final close reaches the caller.
	 */
	public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent, boolean isRZDependend) throws Exception {
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		String pFilenameNew = currentContentCode+'/'+pFilename;
		
		if(!isRZDependend) {
			pFilenameNew = pFilename;
		}
		
		FileOutputStream aFileOutputStream = null;
		try {
			// Opening truncates any existing file, so a write that fails partway leaves a
			// shortened file behind.
			aFileOutputStream = new FileOutputStream(new File(pContext.getFilesDir(), pFilenameNew));
			writeContent(aFileOutputStream, pTravelContent);
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + pFilename, e);
		} catch (Exception e) {
			Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + pFilename, e);
		} finally {
			// The private writer closes its BufferedWriter and with it this stream; this close
			// also covers the case where opening succeeded but the writer was never created.
			if (aFileOutputStream != null)
				aFileOutputStream.close();
		}
	}

	/**
	 * Same lookup chain as readContent(Context, String, String), except that the first three tries
	 * are relative to the files directory root instead of the content-code folder and the
	 * PROP_DE_ONLY setting is not consulted. It never returns null: an unresolved name yields an
	 * empty TravelContent.
	 */
	public static TravelContent readContentFromRoot(Context pContext, String pFilename, String pIcon) throws Exception {
		TravelContent aTravelContent = null;
		
		String orginalFileName = pFilename;
		
		String locale = Locale.getDefault().getLanguage();
		
		// Example with a default language of "fr": "menu_de.tlc" becomes "menu_en.tlc" and
		// "hotels.tlc" becomes "hotels_en.tlc"; with "de", or a name already ending in "_en.tlc",
		// the name is kept. A name without ".tlc" is never renamed.
		if (locale != null && !locale.equals("de") && ! pFilename.endsWith("_en.tlc")) { 
			// language is not de => if file endsWith _de.tlc (means that the file is only for german language) change file to _en.tlc
			if (pFilename.endsWith("_de.tlc")) { 
				pFilename = pFilename.replaceAll("_de.tlc", "_en.tlc");
			}
			else if (pFilename.endsWith(".tlc")) {
				// other filenames => just change to _en.tlc if language is not de
				pFilename = pFilename.replaceAll(".tlc", "_en.tlc");
			} 	
		}
		String pFilenameNew = pFilename;
		
		InputStream aInputStream = null;
		try {
			if(new File(pContext.getFilesDir(), pFilenameNew).exists()) {
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew));	
				// The base name without ".tlc", for example "hotels_en", becomes the source file
				// given to TravelItem.create for every parsed item.
				String pSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
			} else {
				// Second try: callers may pass a name without the extension, so ".tlc" is
				// appended.
				if (new File(pContext.getFilesDir(), pFilenameNew+".tlc").exists()) {
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew+".tlc"));	
					String pSourceFile = pFilename.replace(".tlc", "");
					aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
				} else {
					// Third try: a language-suffixed file, for example "myguide" with language
					// "fr" is looked up as "myguide_fr.tlc".
					if (new File(pContext.getFilesDir(), pFilenameNew.replace(".tlc", "")+ "_" + locale + ".tlc").exists()) {
						aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew.replace(".tlc", "")+ "_" + locale + ".tlc"));
						pFilenameNew = pFilename.replace(".tlc", "")+ "_" + locale + ".tlc";
						String pSourceFile = pFilename.replace(".tlc", "");
						aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
					} else {
						if (new File(pContext.getFilesDir(), pFilename).exists()) {
							Log.d("FileExist", "File Exist readContentFromRoot " + pFilename);
							aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilename));
							aTravelContent = readContent(aInputStream, pIcon, pFilename);
						} else { // try to read the content without the Locale. 
							// The untouched original name is retried here, so a file that only
							// exists without the _en suffix, or only in the content code folder, is
							// still found.
							if (doesFileExist(pContext, orginalFileName) || doesFileExist(pContext, orginalFileName + ".tlc"))
								aTravelContent = readContentWithoutLocale(pContext, orginalFileName, pIcon);

							// getIdentifier returns 0 when no resource matches, so the raw
							// resource is tried under three names in turn: for "hotels_en" first
							// "hotels_en", then "hotels" with "_en" removed, then the name with
							// "_de" removed.
							if (aTravelContent == null) {
								String pSourceFile = pFilename.replace(".tlc", "");
								// use default content -> read from raw resources
								int aResourceId = pContext.getResources().getIdentifier(pSourceFile, "raw", pContext.getPackageName());
								if (aResourceId == 0)
									aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
								if (aResourceId == 0)
									aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
								if (aResourceId != 0)
									aTravelContent = readContent(pContext.getResources(), aResourceId, pSourceFile);
							}
						}
					}
				}
			}
			if (pContext != null && aTravelContent != null && aTravelContent.getTravelItems() != null) {
				// The merge is keyed by the adjusted name, so for a renamed "hotels.tlc" the
				// myguide lookup uses "hotels_en".
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,  pFilename); 
					 if (aMyGuideEntries != null) {
						 aTravelContent.getTravelItems().addAll(aMyGuideEntries);
					 }
			}
			// The comparison only matches when the name was not renamed, for example under the
			// "de" language. get(0) requires at least one parsed item, and the appended text comes
			// from the imprint_postfix string resource.
			if (aTravelContent != null && aTravelContent.getTravelItems() != null && pFilename != null && pFilename.equals("impressum.tlc")) {
				aTravelContent.getTravelItems().get(0).setDescription(aTravelContent.getTravelItems().get(0).getDescription() +pContext.getString(R.string.imprint_postfix));
			}
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, e);
		} finally {
			if (aInputStream != null)
				aInputStream.close();
		}
		// The fallback keeps callers free of null checks: an unresolved name yields an empty
		// TravelContent.
		aTravelContent = (aTravelContent != null) ? aTravelContent : new TravelContent();
		return aTravelContent;
	}

	/**
	 * Reads without a default icon for the created items.
	 */
	public static TravelContent readContent(Context pContext, String pFilename) throws Exception {
		return readContent(pContext, pFilename, null);
	}

	/**
	 * Main resolver. The name is first adapted to the device language, unless the PROP_DE_ONLY
	 * property is "true". It is then looked up under the content-code folder as given, with ".tlc"
	 * appended, and with a locale suffix. After that come the root of the files directory and raw
	 * resources, and last the untouched name through readContentWithoutLocale. Never returns null.
	 */
	public static TravelContent readContent(Context pContext, String pFilename, String pIcon) throws Exception {
		
		String orginalFileName = pFilename;
		
		String locale = Locale.getDefault().getLanguage();
		
		// Same renaming as in readContentFromRoot, for example "hotels.tlc" becomes
		// "hotels_en.tlc" when the language is "fr". The PROP_DE_ONLY property switches the
		// renaming off entirely.
		if (locale != null && ! TTG_App.loadProp(pContext, TTG_App.PROP_DE_ONLY).equals("true") && ! locale.equals("de") && ! pFilename.endsWith("_en.tlc")) { 
			// language is not de => if file endsWith _de.tlc (means that the file is only for german language) change file to _en.tlc
			if (pFilename.endsWith("_de.tlc")) { 
				pFilename = pFilename.replaceAll("_de.tlc", "_en.tlc");
			}
			else if (pFilename.endsWith(".tlc")) {
				// other filenames => just change to _en.tlc if language is not de
				pFilename = pFilename.replaceAll(".tlc", "_en.tlc");
			} 	
		}
		
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		String pFilenameNew = currentContentCode+'/'+pFilename;
		
		// A gttg3 variant in the content-code folder takes precedence over the requested gttg2
		// menu file. pFilename keeps the gttg2 name, so the source file and the myguide lookup
		// still use it.
		if (pFilename.equals("gttg2_main_menu_travel.tlc")) {
			String pFilenameTest = currentContentCode+'/'+ "gttg3_main_menu_travel.tlc";
			if (doesFileExist(pContext, pFilenameTest))
				pFilenameNew = pFilenameTest;
		}
		
		TravelContent aTravelContent = null;
		InputStream aInputStream = null;
		boolean readFromRoot = false;
		
		try {
			// doesFileExist accepts a match either as given or with a further content-code prefix,
			// so a true result does not name the path that is opened.
			if(doesFileExist(pContext, pFilenameNew)) {
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew));
				String pSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
			} else {
				if (doesFileExist(pContext, pFilenameNew+".tlc")) {
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew+".tlc"));	
					String pSourceFile = pFilename.replace(".tlc", "");
					aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
				} else {
					// Example: "myguide" with language "fr" is opened as <content
					// code>/myguide_fr.tlc.
					if (doesFileExist(pContext, pFilenameNew.replace(".tlc", "")+ "_" + locale + ".tlc")) {
						aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew.replace(".tlc", "")+ "_" + locale + ".tlc"));
						pFilenameNew = pFilename.replace(".tlc", "")+ "_" + locale + ".tlc";
						String pSourceFile = pFilename.replace(".tlc", "");
						aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
					} else {
							// Reaching this point means no copy exists in the content-code folder,
							// so a true result means the file exists at the root of the files
							// directory. Its full name, extension included, becomes the source
							// file.
							if (doesFileExist(pContext, pFilename)) {
								Log.d("FileExist", "File Exist readContent " + pFilename);

								aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilename));
								aTravelContent = readContent(aInputStream, pIcon, pFilename);

							} else {
						
						if (!readFromRoot) {
							String pSourceFile = pFilename.replace(".tlc", "");
							// use default content -> read from raw resources
							int aResourceId = pContext.getResources().getIdentifier(pSourceFile, "raw", pContext.getPackageName());
							if (aResourceId == 0)
								aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
							if (aResourceId == 0)
								aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
							if (aResourceId == 0) {// no content
								// Example: with language "fr", "hotels.tlc" was renamed to
								// "hotels_en.tlc"; when neither a file nor a raw resource of that
								// name exists, "hotels.tlc" itself is searched.
								aTravelContent = readContentWithoutLocale(pContext, orginalFileName, pIcon);
							} else {
								aTravelContent = readContent(pContext.getResources(), aResourceId, pSourceFile);
							}
								}
					 }
				}
			}
			}
			
			// Myguide entries are merged under the adjusted name, after whichever source produced
			// the content.
			if (pContext != null && aTravelContent != null && aTravelContent.getTravelItems() != null) {
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,  pFilename); 
				if (aMyGuideEntries != null) {
					aTravelContent.getTravelItems().addAll(aMyGuideEntries);
				}
			}

			if (aTravelContent != null && aTravelContent.getTravelItems() != null && pFilename != null && pFilename.equals("impressum.tlc")) {
				// get(0) assumes the imprint content has at least one item; the imprint_postfix
				// text is appended to that item's description.
				aTravelContent.getTravelItems().get(0).setDescription(aTravelContent.getTravelItems().get(0).getDescription() +pContext.getString(R.string.imprint_postfix));
			}
					
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, e);
		} finally {
			if (aInputStream != null)
				aInputStream.close();
		}
		aTravelContent = (aTravelContent != null) ? aTravelContent : new TravelContent();
		return aTravelContent;
	}
	
	/**
	 * Looks the name up exactly as given, with no language handling: first under the content-code
	 * folder, then there with ".tlc" appended, then at the root of the files directory, then as a
	 * raw resource. Matching myguide entries are appended, and the result is never null.
	 */
	public static TravelContent readContentWithoutLocale(Context pContext, String pFilename, String pIcon) throws Exception {
		
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		String pFilenameNew = currentContentCode+'/'+pFilename;
		
		TravelContent aTravelContent = null;
		InputStream aInputStream = null;
		
		try {
			if(doesFileExist(pContext, pFilenameNew)) {
				aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew));	
				String pSourceFile = pFilename.replace(".tlc", "");
				aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
			} else {
				if (doesFileExist(pContext, pFilenameNew+".tlc")) {
					aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilenameNew+".tlc"));	
					String pSourceFile = pFilename.replace(".tlc", "");
					aTravelContent = readContent(aInputStream, pIcon, pSourceFile);
				} else {
						
					if (doesFileExist(pContext, pFilename)) {
						Log.d("FileExist", "File Exist readContentWithoutLocale " + pFilename);
						aInputStream = new FileInputStream(new File(pContext.getFilesDir(), pFilename));
						aTravelContent = readContent(aInputStream, pIcon, pFilename);
					} else {
						// Raw resource names are tried as given, then with "_en" removed, then
						// with "_de" removed.
						String pSourceFile = pFilename.replace(".tlc", "");
						// use default content -> read from raw resources
						int aResourceId = pContext.getResources().getIdentifier(pSourceFile, "raw", pContext.getPackageName());
						if (aResourceId == 0)
							aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_en", ""), "raw", pContext.getPackageName());
						if (aResourceId == 0)
							aResourceId = pContext.getResources().getIdentifier(pSourceFile.replace("_de", ""), "raw", pContext.getPackageName());
						aTravelContent = readContent(pContext.getResources(), aResourceId, pSourceFile);
					}

				}
			}
			if (pContext != null && aTravelContent != null && aTravelContent.getTravelItems() != null) {
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,  pFilename); 
					 if (aMyGuideEntries != null) {
						 aTravelContent.getTravelItems().addAll(aMyGuideEntries);
					 }
			}
		} catch (IOException e) {
			Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, e);
		} finally {
			if (aInputStream != null)
				aInputStream.close();
		}
		aTravelContent = (aTravelContent != null) ? aTravelContent : new TravelContent();
		return aTravelContent;
	}
	
	/**
	 * Removes only the copy inside the content-code folder, never one at the root. found reports
	 * that a file existed, not that it was deleted; a failed delete is only logged.
	 */
	public static boolean deleteContent(Context pContext, String pFilename) {
		boolean found = false;
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		String pFilenameNew = currentContentCode+'/'+pFilename;
		
		try {
			if(doesFileExist(pContext, pFilenameNew)) {
				boolean success = (new File(pContext.getFilesDir(), pFilenameNew)).delete();
				if (!success) {
					Log.d("TOC", "cant delete "+pFilenameNew);
				}
				found = true;
			}
		} catch (Exception ex) {
			Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, ex);
		}
		
		return found;
	}
	
	/**
	 * Returns true if the name exists either relative to the files directory or under the current
	 * content-code folder. For example, with content code "abc", "x.tlc" is found as files/x.tlc
	 * or files/abc/x.tlc.
	 */
	public static boolean doesFileExist(Context pContext, String pFilename) {
		
		boolean found = true;
		
		String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		
		File aDirectFile = new File(pContext.getFilesDir(), pFilename);
		File aCodeFile = new File(pContext.getFilesDir(), currentContentCode+'/'+pFilename);
		
		if(!aDirectFile.exists() && !aCodeFile.exists()) {
			Log.d("TOC", "TravelContentRepository FILE Does not exists: " + pFilename);
			found = false;
		}
		
		return found;
	}

	/**
	 * Passes a null Context, so no myguide entries are merged, and uses the id's decimal text as
	 * the source file. The readers above pass the base file name as the third argument, so that
	 * name becomes each item's default icon.
	 */
	public static TravelContent readContent(Resources pResources, int pResourceId, String pDefaultIcon) throws Exception {
		return readContent(null, pResources, pResourceId, pDefaultIcon, ""+pResourceId);
	}

	/**
	 * Opens the raw resource and parses it. With a Context, the myguide entries for the resource's
	 * entry name are appended. An id that does not exist, including 0, makes openRawResource throw
	 * Resources.NotFoundException, which is not caught here. An IOException instead yields empty
	 * content.
	 */
	public static TravelContent readContent(Context pContext, Resources pResources, int pResourceId, String pDefaultIcon, String pSourceFile) throws Exception {
		TravelContent aTravelContent = null;
		InputStream aTlcInputStream = null;
		try {
			aTlcInputStream = pResources.openRawResource(pResourceId);
			aTravelContent = readContent(aTlcInputStream, pDefaultIcon, pSourceFile);
			if (pContext != null) {
				List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext,  pResourceId); 
					 if (aMyGuideEntries != null) {
						 aTravelContent.getTravelItems().addAll(aMyGuideEntries);
					 }
			}
		} catch (IOException ex) {
			Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pResourceId, ex);   
			aTravelContent = new TravelContent(); 
		} finally {
			if (aTlcInputStream != null)
				aTlcInputStream.close();
		}
		return aTravelContent;
	}

	/**
	 * Items parsed this way get the source file "na".
	 */
	public static TravelContent readContent(InputStream pInputStream, String pDefaultIcon) throws Exception {
		return readContent(pInputStream, pDefaultIcon, "na");
	}
	
	/**
	 * Maps the resource id back to its entry name; for example, the id of raw resource "hotels"
	 * gives "hotels", which is then looked up like a file name.
	 */
	private static List<TravelItem> getMyGuideContent(Context pContext,  int pResourceId) throws Exception { 
		String aFileName = pContext.getResources().getResourceEntryName(pResourceId);		
		Log.d("MyGuide", "looking for myguide entry for: " + aFileName);		
		return getMyGuideContent(pContext,  aFileName);
	}
	
	/**
	 * Finds the base name in the my_guide_categories_array_value array and returns the myguide
	 * items selected by its index, or null when the name is absent. The "myguide" content is read
	 * through readContent, which calls back into this method with "myguide", so the recursion only
	 * ends because that name is not in the array.
	 */
	private static List<TravelItem> getMyGuideContent(Context pContext,  String pFilename) throws Exception { 

		List<TravelItem> aMyGuideEntries = null;
		
		// Strips the extension so that "hotels.tlc" and the resource entry "hotels" match the same
		// array value.
		if (pFilename.endsWith(".tlc"))
			pFilename = pFilename.replaceAll(".tlc", "");
		Log.d("MyGuide", "looking for myguide entry for: " + pFilename);
		
		if (pFilename != null) {
			CharSequence[] aArray = pContext.getResources().getTextArray( R.array.my_guide_categories_array_value);
			int aIndex = -1;
			// The loop does not stop at the first match, so if a name appears twice the last index
			// wins.
			for (int aCount=0; aCount < aArray.length; aCount++ )
				if (aArray[aCount].toString().equals(pFilename)) 
					aIndex = aCount;
			
			if (aIndex != -1) {
				Log.d("MyGuide", "next step - looking for myguide entry with file: " + aIndex);
				
				// get myguide tlc	
				TravelContent aMyGuideTravelContent = readContent(pContext, "myguide");
				
				if (aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems() == null) {
					int aMyGuideResourceId = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName());
					aMyGuideTravelContent = readContent(pContext.getResources(), aMyGuideResourceId, "myguide");	
				}
				
				if (aMyGuideTravelContent != null) {
					// The index is passed as its decimal text, for example the fourth array value
					// gives "3".
					aMyGuideEntries = aMyGuideTravelContent.getTravelItemsFromFile(""+aIndex);
				}
				
			}
			
		}
		
		return aMyGuideEntries;
	}
	
	/**
	 * Parses UTF-8 text line by line into items. Each attribute line updates the current item, and
	 * each NEXT line decides where the item goes before a new one is created with the default icon
	 * and source file. An item that is not closed by a NEXT line is dropped. Any exception stops
	 * parsing but keeps the items gathered so far, and the stream is closed through the reader.
	 */
	public static TravelContent readContent(InputStream pInputStream, String pDefaultIcon, String pSourceFile) throws Exception {
		TravelContent aTravelContent = null;
		BufferedReader aBufferedReader = null;
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>(10);
		aTravelContent = new TravelContent();
		TravelItem aTravelItem = null;
		try {
			aTravelItem = TravelItem.create(pDefaultIcon, pSourceFile);
			InputStreamReader aInputStreamReader = new InputStreamReader(pInputStream, "UTF-8");
			aBufferedReader = new BufferedReader(aInputStreamReader, 4096);
			String aLine = null;
			int zeilenNummer = 0;
			while ((aLine = aBufferedReader.readLine()) != null) {		
				// Only the very first line is checked, before trimming, so a leading NEXT=NEXT
				// does not add an empty first item. zeilenNummer then moves past 0 and is not used
				// again.
				if(zeilenNummer == 0) {
					// a leading NEXT=NEXT line is skipped
					if(aLine.equals("NEXT=NEXT")) {
						zeilenNummer = 1;
						continue;
					}
				}
				zeilenNummer = zeilenNummer + 1;
				// comment is treated as empty line
				aLine = aLine.trim();
				if (aLine.startsWith(COMMENT)) {
					continue;
				}
				// attribute
				int aDelimiter = aLine.indexOf(DEL);
				// Lines without '=' are skipped, so blank lines cost nothing.
				if (aDelimiter == -1) {
					// lines without delimiter are ignored
					continue;
				}
				// Example: "headline = Old Town" gives the key "headline" and, after the value is
				// trimmed, the value "Old Town".
				String aKey = aLine.substring(0, aDelimiter).trim();
				if (NEXTITEM.equals(aKey)) {
                            String aCat = aTravelItem.getCat();
                            // A cat containing "intro" anywhere becomes the intro item instead of
                            // a list entry; a later intro replaces an earlier one. A cat
                            // containing "_info" drops the item.
                            if (aCat != null && aCat.indexOf("intro") != -1) {
                            	aTravelContent.setIntroItem(aTravelItem);
                            } else if (aCat != null && aCat.indexOf("_info") != -1) {
    							// info items are skipped
                            } else {
                            	// An item of that screen type without its own content gets the
                            	// content "destination_change".
                            	if (aTravelItem.getScreentype() != null && aTravelItem.getScreentype().equals("menu_screen_destination_change_exists") && aTravelItem.getContent() == null)
                            		TravelContentRepository.setAttribute(TravelContentRepository.CONTENT, "destination_change", aTravelItem);
                            	aTravelItems.add(aTravelItem);
        					}
					aTravelItem = TravelItem.create(pDefaultIcon, pSourceFile);
				}
				// For a NEXT line this passes the NEXT key to the new item; setAttribute ignores
				// unknown keys, so the new item stays empty.
				aLine = aLine.substring(aDelimiter+1);
				aLine = aLine.trim();
				setAttribute(aKey, aLine, aTravelItem);
			}
		} catch (Exception ex) {
			// Any exception, from decoding or from a setter, only ends the loop; the method still
			// returns the items collected so far.
			Log.e("ERROR", "readContent " + ex.getMessage() + " " + pSourceFile);
		} finally {
			if (aBufferedReader != null)
				aBufferedReader.close();
		}
		// The list is set even after an error, so getTravelItems is never null for content parsed
		// here.
		aTravelContent.setTravelItems(aTravelItems);
		return aTravelContent;
	}

	/**
	 * Writes the intro item first and then every list item, each through writeToBuffer. Reading
	 * the file back sends the intro to setIntroItem again only if its cat still contains "intro".
	 * A null content writes nothing.
	 */
	private static void writeContent(OutputStream pOutputStream, TravelContent pTravelContent) throws Exception {
		if (pTravelContent != null) {
			BufferedWriter aBufferedWriter = null; 
			try {
				OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
				aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
				if (pTravelContent.getIntroItem() != null) {
					writeToBuffer(aBufferedWriter, pTravelContent.getIntroItem());
				}
				List<TravelItem> aTravelItems = pTravelContent.getTravelItems();
				for (TravelItem aTravelItem : aTravelItems) {
					writeToBuffer(aBufferedWriter, aTravelItem);
				}				
			} finally {
				if (aBufferedWriter != null)
					aBufferedWriter.close();
			}
		}
	}

	/**
	 * Emits one key=value line per non-null field, in a fixed order, and ends with NEXT=NEXT so
	 * that readContent closes the item. Multi-line text fields have newlines encoded as #LB#.
	 * Code, content-code and type arrays are joined with "#", and the telblock array with "##".
	 */
	public static void writeToBuffer(BufferedWriter aBufferedWriter, TravelItem aTravelItem) throws IOException {
		if (aTravelItem.getHeadline() != null) {
			aBufferedWriter.write(HEADLINE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getHeadline());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getCat() != null) {
			aBufferedWriter.write(CAT);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getCat());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getDescription() != null) {
			aBufferedWriter.write(DESCRIPTION);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getDescription()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getContactData() != null) {
			aBufferedWriter.write(CONTACTDATA);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getContactData()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getScreentype() != null) {
			aBufferedWriter.write(SCREENTYPE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getScreentype());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getIcon() != null) {
			aBufferedWriter.write(ICON);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getIcon());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getBusinessHours() != null) {
			aBufferedWriter.write(BUSINESSHOURS);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getBusinessHours()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getPrice() != null) {
			aBufferedWriter.write(PRICE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getPrice()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getEventdate() != null) {
			aBufferedWriter.write(EVENTDATE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getEventdate()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getAudiotour() != null) {
			aBufferedWriter.write(AUDIOTOUR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getAudiotour()));
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getEmail() != null) {
			aBufferedWriter.write(EMAIL);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getEmail());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getHall() != null) {
			aBufferedWriter.write(HALL);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getHall());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getVmarketlink() != null) {
			aBufferedWriter.write(VMARKETLINK);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getVmarketlink());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getVideolink() != null) {
			aBufferedWriter.write(VIDEOLINK);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getVideolink());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getFilename() != null) {
			aBufferedWriter.write(FILENAME);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getFilename());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getRate() != null) {
			aBufferedWriter.write(RATE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRate());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getRefId() != null) {
			aBufferedWriter.write(REF_ID);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRefId());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getRefFile() != null) {
			aBufferedWriter.write(REF_FILE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getRefFile());
			aBufferedWriter.newLine();
		}
		// On reading, StringTokenizer drops empty tokens, so {"a", "", "b"} is written as "a##b"
		// and read back as {"a", "b"}.
		if (aTravelItem.getContentcodes() != null) {
			aBufferedWriter.write(CONTENTCODE);
			aBufferedWriter.write(DEL);
			String[] aCodes = aTravelItem.getContentcodes();
			for (int aCount=0; aCount < aCodes.length; aCount++) {
				if (aCount != 0)
					aBufferedWriter.write("#");
				aBufferedWriter.write(aCodes[aCount]);
			}
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getCodes() != null) {
			aBufferedWriter.write(CODE);
			aBufferedWriter.write(DEL);
			String[] aCodes = aTravelItem.getCodes();
			for (int aCount=0; aCount < aCodes.length; aCount++) {
				if (aCount != 0)
					aBufferedWriter.write("#");
				aBufferedWriter.write(aCodes[aCount]);
			}
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getTypes() != null) {
			aBufferedWriter.write(TYPE);
			aBufferedWriter.write(DEL);
			String[] aTypes = aTravelItem.getTypes();
			for (int aCount=0; aCount < aTypes.length; aCount++) {
				if (aCount != 0)
					aBufferedWriter.write("#");
				aBufferedWriter.write(aTypes[aCount]);
			}
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getLatitude() != null) {
			aBufferedWriter.write(LATITUDE);
			aBufferedWriter.write(DEL);
			// Double.toString output such as "48.137" parses back with Double.parseDouble in
			// setAttribute.
			aBufferedWriter.write(aTravelItem.getLatitude().toString());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getLongitude() != null) {
			aBufferedWriter.write(LONGITUDE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getLongitude().toString());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getPhone() != null) {
			aBufferedWriter.write(PHONE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getPhone());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getTelblock() != null) {
			aBufferedWriter.write(TELBLOCK);
			aBufferedWriter.write(DEL);
			String[] aTelblock = aTravelItem.getTelblock();
			// Joined with "##" to match the split in checkEmptyBlockArray.
			for (int aCount=0; aCount < aTelblock.length; aCount++) {
				if (aCount != 0)
					aBufferedWriter.write("##");
				aBufferedWriter.write(aTelblock[aCount]);
			}
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getWebsite() != null) {
			aBufferedWriter.write(WEBSITE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getWebsite());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getBookingWebsite() != null) {
			aBufferedWriter.write(BOOKINGWEBSITE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getBookingWebsite());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getSlideshow() != null) {
			aBufferedWriter.write(SLIDESHOW);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getSlideshow());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getImgbeschreibung() != null) {
			aBufferedWriter.write(IMG_BESCHREIBUNG);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getImgbeschreibung());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getImage() != null) {
			aBufferedWriter.write(IMAGE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getImage());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getFile() != null) {
			aBufferedWriter.write(FILE);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getFile());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getAuthor() != null) {
			aBufferedWriter.write(AUTHOR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getAuthor());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getContentAuthor() != null) {
			aBufferedWriter.write(CONTENTAUTHOR);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getContentAuthor());
			aBufferedWriter.newLine();
		}
		if (aTravelItem.getContent() != null) {
			aBufferedWriter.write(CONTENT);
			aBufferedWriter.write(DEL);
			aBufferedWriter.write(aTravelItem.getContent());
			aBufferedWriter.newLine();
		}	
		// The closing line lets readContent close this item.
		aBufferedWriter.write(NEXTITEM);
		aBufferedWriter.write(DEL);
		aBufferedWriter.write(NEXTITEM);
		aBufferedWriter.newLine();
	}

	/**
	 * Maps one key to its TravelItem setter; unknown keys are ignored, and a repeated key
	 * overwrites the earlier value. Most keys turn an empty value into null, but image, icon,
	 * latitude and longitude leave the field untouched when the value is empty.
	 */
	private static void setAttribute(String pKey, String pValue, TravelItem pTravelItem) {
		if (CAT.equals(pKey))
			pTravelItem.setCat(checkEmpty(pValue));
		else if (DESCRIPTION.equals(pKey))
			pTravelItem.setDescription(replaceCustomLineBreak(checkEmpty(pValue)));
		else if (HEADLINE.equals(pKey))
			pTravelItem.setHeadline(checkEmpty(pValue));
		else if (CONTENT.equals(pKey)) {
			// The value is kept twice, whole and split on '#': "a#b" gives the content "a#b" and
			// the contents {"a", "b"}.
			pTravelItem.setContent(checkEmpty(pValue));
			pTravelItem.setContents(checkEmptyArray(pValue, "#"));
		} else if (PRICE.equals(pKey))
			pTravelItem.setPrice(replaceCustomLineBreak(checkEmpty(pValue)));
		else if (BUSINESSHOURS.equals(pKey))
			pTravelItem.setBusinessHours(replaceCustomLineBreak(checkEmpty(pValue)));
		else if (CONTACTDATA.equals(pKey))
			pTravelItem.setContactData(replaceCustomLineBreak(checkEmpty(pValue)));
		else if (SLIDESHOW.equals(pKey))
			pTravelItem.setSlideshow(checkEmpty(pValue));
		else if (AUTHOR.equals(pKey))
			pTravelItem.setAuthor(checkEmpty(pValue));
		else if (CONTENTAUTHOR.equals(pKey))
			pTravelItem.setContentAuthor(checkEmpty(pValue));
		else if (IMAGE.equals(pKey)) {
			if (checkEmpty(pValue) != null) {
				// Everything from the first '.' on is cut off: "photo.jpg" gives "photo" and
				// "a.b.png" gives "a".
				if (pValue.indexOf(".") != -1)
					pTravelItem.setImage(pValue.substring(0, pValue.indexOf(".")));
				else
					pTravelItem.setImage(pValue);
			}
		} else if (PHONE.equals(pKey))
			pTravelItem.setPhone(checkEmpty(pValue));
		else if (EMAIL.equals(pKey))
			pTravelItem.setEmail(checkEmpty(pValue));
		else if (WEBSITE.equals(pKey))
			pTravelItem.setWebsite(checkEmpty(pValue));
		else if (HALL.equals(pKey))
			pTravelItem.setHall(checkEmpty(pValue));
		else if (EVENTDATE.equals(pKey))
			pTravelItem.setEventdate(checkEmpty(pValue));
		else if (VMARKETLINK.equals(pKey)) 
			pTravelItem.setVmarketlink(checkEmpty(pValue));
		else if (BOOKINGWEBSITE.equals(pKey))
			pTravelItem.setBookingWebsite(checkEmpty(pValue));
		else if (TELBLOCK.equals(pKey))
			pTravelItem.setTelblock(checkEmptyBlockArray(pValue, "##"));
		else if (FILE.equals(pKey))
			pTravelItem.setFile(checkEmpty(pValue));
		else if (AUDIOTOUR.equals(pKey))
			pTravelItem.setAudiotour(checkEmpty(pValue));
		else if (FILENAME.equals(pKey))
			pTravelItem.setFilename(checkEmpty(pValue));
		else if (LATITUDE.equals(pKey)) {
			if (checkEmpty(pValue) != null) {
				try {
					// A value that does not parse, such as "48,1" with a comma, sets the latitude
					// to null instead of failing the whole file.
					Double aLatitude = Double.parseDouble(pValue);
					pTravelItem.setLatitude(aLatitude);
				} catch (NumberFormatException nfe) {	
					pTravelItem.setLatitude(null);
				}
			}
		} else if (LONGITUDE.equals(pKey)) {
			if (checkEmpty(pValue) != null) {
				try {
					Double aLongitude = Double.parseDouble(pValue);
					pTravelItem.setLongitude(aLongitude);
				} catch (NumberFormatException nfe) {	
					pTravelItem.setLongitude(null);
				}
			}
		} else if (SCREENTYPE.equals(pKey)) 
			pTravelItem.setScreentype(checkEmpty(pValue));
		else if (VIDEOLINK.equals(pKey)) 
			pTravelItem.setVideolink(checkEmpty(pValue));
		else if (CODE.equals(pKey)) 
			pTravelItem.setCodes(checkEmptyArray(pValue, "#"));
		else if (RATE.equals(pKey)) 
			pTravelItem.setRate(checkEmpty(pValue));
		else if (REF_ID.equals(pKey))
			pTravelItem.setRefId(checkEmpty(pValue));
		else if (REF_FILE.equals(pKey))
			pTravelItem.setRefFile(checkEmpty(pValue));
		else if (CONTENTCODE.equals(pKey)) 
			pTravelItem.setContentcodes(checkEmptyArray(pValue, "#"));
		else if (TYPE.equals(pKey)) 
			pTravelItem.setTypes(checkEmptyArray(pValue, "#"));
		else if (ICON.equals(pKey)) {
			if (checkEmpty(pValue) != null) {
				// Same extension stripping as for images: "pin.png" is stored as "pin".
				if (pValue.indexOf(".") != -1)
					pTravelItem.setIcon(pValue.substring(0, pValue.indexOf(".")));
				else
					pTravelItem.setIcon(pValue);
			}
		}
		else if (pKey.startsWith(LINK)) {
			// link entries are ignored
		} else if (PRESENT_ACTION.equals(pKey)) {
			pTravelItem.setPresentAction(checkEmpty(pValue));
		} else if (IMG_BESCHREIBUNG.equals(pKey))
			pTravelItem.setImgbeschreibung(checkEmpty(pValue));
	}

	/**
	 * Turns the #LB# markers used in the file into real newlines; replaceCustomLineBreakBack
	 * reverses this when writing.
	 */
	private static String replaceCustomLineBreak(String in) {
		return in != null ? in.replace("#LB#", "\n") : null;
	}

	public static String replaceCustomLineBreakBack(String in) {
		return in != null ? in.replace("\n", "#LB#") : null;
	}

	/**
	 * Maps null and "" to null, so that a key with an empty value reads as an absent field.
	 */
	private static String checkEmpty(String pValue) {
		return (pValue != null && pValue.length() > 0) ? pValue : null;
	}

	/**
	 * StringTokenizer treats each character of pSplit as a delimiter and skips empty tokens, so
	 * "a#b##c" gives {"a", "b", "c"}. A null or empty value gives an empty array, never null.
	 */
	private static String[] checkEmptyArray(String pValue, String pSplit) {	
		List<String> aCodes = new ArrayList<String>();
		if (pValue != null && pValue.length() > 0) {
			StringTokenizer aStringTokenizer = new StringTokenizer(pValue, pSplit);
			while (aStringTokenizer.hasMoreTokens()) {
				aCodes.add(aStringTokenizer.nextToken());
			}
		}
		return aCodes.toArray(new String[aCodes.size()]);
	}

	private static String[] checkEmptyBlockArray(String pValue, String pSplit) {	
		// String.split drops trailing empty strings: "a##b##" gives {"a", "b"}, and an empty value
		// gives null.
		return (pValue != null && pValue.length()>0 ) ? pValue.split("##") : null;
	}
	
	/**
	 * Returns the first content code of the first item in main.tlc. An empty item list or missing
	 * codes throw inside the try and yield null.
	 */
	public static String getContentCode(Context pContext) {
		String aDataPackageCode = null;
		try {
			TravelContent aMainContent = readContent(pContext, "main.tlc");
			aDataPackageCode = aMainContent.getTravelItems().get(0).getContentcodes()[0];
		} catch (Exception e) {
			e.printStackTrace();
			aDataPackageCode = null;
		}
		return aDataPackageCode;
	}
	
	/**
	 * Returns the first code of the first item in main.tlc; any exception, such as an empty item
	 * list or a null code array, yields null.
	 */
	public static String getCode(Context pContext){
		String aDataPackageCode = null;
		try {
		TravelContent aMainContent = readContent(pContext, "main.tlc");
		aDataPackageCode = aMainContent.getTravelItems().get(0).getCodes()[0];
	} catch (Exception e) {
		e.printStackTrace();
			aDataPackageCode = null;
	}
		return aDataPackageCode;	
}
	
	/**
	 * Looks up, in the "user_images" content, the item that matches this item's source file and
	 * code. The result is null when either of those is null.
	 */
	public static TravelItem readCommentsItem(Context pContext, TravelItem pTravelItem) throws Exception {
		TravelContent aMyGuideTravelContent = readContent(pContext, "user_images");
		
		// look up the entry that references this item's source file and code
		TravelItem aMyGuideEntry = null;
		if (aMyGuideTravelContent != null && aMyGuideTravelContent.getTravelItems() != null && pTravelItem.getSourceFile() != null && pTravelItem.getCode() != null)
			aMyGuideEntry = aMyGuideTravelContent.getTravelItemFromRef(pTravelItem.getSourceFile(), pTravelItem.getCode());
		return aMyGuideEntry;
	}
	
	public static TravelContent getCommentsByPoi(Context pContext, TravelItem pTravelItem) {
		
		TravelContent aMyGuideTravelContent = null;
		try {
			// The name is built from source file and code, for example "hotels" and "12" give
			// "hotels_12_topcomments.tlc". readContent never returns null, so null comes back only
			// when an exception was thrown.
			aMyGuideTravelContent = readContent(pContext, pTravelItem.getSourceFile() + "_" +pTravelItem.getCode()+"_topcomments.tlc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  aMyGuideTravelContent;
	}
	
	/**
	 * readContent never returns null, so the result depends only on getTravelItemFromCode, applied
	 * to the resolved content of pFilename.
	 */
	public static TravelItem readContentItem(Context pContext, String pFilename, String pItemCode) throws Exception {
		TravelItem aMyGuideEntry = null;
		Log.d("TOC", "TOC comment " + pFilename +" " + pItemCode);
		TravelContent aTlc = readContent(pContext, pFilename, null);
		if (aTlc != null) {
			aMyGuideEntry = aTlc.getTravelItemFromCode(pItemCode);
		}
		return aMyGuideEntry;
	}

}

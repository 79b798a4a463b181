/*
 * Reads the placement of one start screen teaser once, in the constructor, and keeps it in fields
 * that the getters only return. The constructor opens a file in the current content code folder,
 * or else a raw resource. It parses the root element's attributes with a pull parser and closes
 * any stream it opened. readInt turns a padding attribute into an integer. A changed file needs a
 * new instance.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.wellatix.android.guide.gttg.TTG_App;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Placement of one start screen teaser, read from the attributes of the root element of
 * teaser_&lt;code&gt;.xml in the current content code folder (else of the raw resource
 * teaser_&lt;code&gt;), for example
 * {@code <teaser padding_left="10" padding_top="20" align_left="true" align_top="true"/>}.
 * Paddings are in dp; missing attributes mean 0 and false.
 */
public class TeaserXML {

	private static final String TAG = "TeaserXML";

	/**
	 * Pixels, not dp: each is the file's dp value times the display density.
	 */
	private int mPadding_left, mPadding_top, mPadding_right, mPadding_bottom;
	private boolean mAlign_left, mAlign_top, mAlign_right, mAlign_bottom;
	private boolean mCenter_horizontal, mCenter_vertical;

	public TeaserXML(Context pContext, String pCode) {
		String aName = "teaser_" + pCode;
		InputStream aInputStream = null;
		try {
			File aFile = new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE) + "/"
					+ aName + ".xml");
			// A file in the content code folder wins over the bundled raw resource, whose name is
			// looked up lowercased.
			if (aFile.exists()) {
				aInputStream = new FileInputStream(aFile);
			} else {
				int aResourceId = pContext.getResources().getIdentifier(aName.toLowerCase(), "raw",
						pContext.getPackageName());
				if (aResourceId == 0) {
					Log.w(TAG, "no placement for teaser " + pCode);
					// With no source, every field keeps its default of 0 or false.
					return;
				}
				aInputStream = pContext.getResources().openRawResource(aResourceId);
			}
			XmlPullParser aParser = Xml.newPullParser();
			aParser.setInput(aInputStream, null);
			// Moves to the root element's start tag; attributes are read only from it, never from
			// child elements.
			aParser.nextTag();
			float aDensity = pContext.getResources().getDisplayMetrics().density;
			// Example: padding_left="10" at density 2.0 gives 20 pixels; "3" at density 1.5 gives
			// 4.5, truncated to 4.
			mPadding_left = (int) (readInt(aParser, "padding_left") * aDensity);
			mPadding_top = (int) (readInt(aParser, "padding_top") * aDensity);
			mPadding_right = (int) (readInt(aParser, "padding_right") * aDensity);
			mPadding_bottom = (int) (readInt(aParser, "padding_bottom") * aDensity);
			// Only the exact string "true" counts; "TRUE" or "1" read as false.
			mAlign_left = "true".equals(aParser.getAttributeValue(null, "align_left"));
			mAlign_top = "true".equals(aParser.getAttributeValue(null, "align_top"));
			mAlign_right = "true".equals(aParser.getAttributeValue(null, "align_right"));
			mAlign_bottom = "true".equals(aParser.getAttributeValue(null, "align_bottom"));
			mCenter_horizontal = "true".equals(aParser.getAttributeValue(null, "center_horizontal"));
			mCenter_vertical = "true".equals(aParser.getAttributeValue(null, "center_vertical"));
		} catch (Exception ex) {
			// A failure, such as a padding that is not an integer, keeps the fields set before it
			// and leaves the rest at their defaults.
			Log.e(TAG, "failed to read the placement of teaser " + pCode, ex);
		} finally {
			if (aInputStream != null) {
				try {
					aInputStream.close();
				} catch (Exception ex) {
					Log.e(TAG, "failed to close " + aName, ex);
				}
			}
		}
	}

	private static int readInt(XmlPullParser pParser, String pAttribute) {
		String aValue = pParser.getAttributeValue(null, pAttribute);
		// A missing attribute reads as 0; surrounding spaces are dropped, so " 12 " gives 12.
		return aValue != null ? Integer.parseInt(aValue.trim()) : 0;
	}

	public int getPadding_left() {
		return mPadding_left;
	}

	public int getPadding_top() {
		return mPadding_top;
	}

	public int getPadding_right() {
		return mPadding_right;
	}

	public int getPadding_bottom() {
		return mPadding_bottom;
	}

	public boolean isAlign_left() {
		return mAlign_left;
	}

	public boolean isAlign_top() {
		return mAlign_top;
	}

	public boolean isAlign_right() {
		return mAlign_right;
	}

	public boolean isAlign_bottom() {
		return mAlign_bottom;
	}

	public boolean isCenter_horizontal() {
		return mCenter_horizontal;
	}

	public boolean isCenter_vertical() {
		return mCenter_vertical;
	}
}

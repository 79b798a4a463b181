/*
 * Tests how DisplayContext loads a TravelItem's content from the current guide's tlc files and
 * sorts it. A leading item with cat=intro becomes the intro, and the rest are the more items. A
 * lone item is the one item. The screen type comes from the item's screentype, and an unknown name
 * falls back to the first menu. A weather item reads the file named by its code, and a name with
 * no file comes from a raw resource. setUp writes three files into the "demo" guide through
 * demoGuide, which other tests also use. The resources run with the "de" qualifier.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.AppTestRunner;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "de")
public class DisplayContextTest {

	/**
	 * The app context, with "demo" as the current guide and the three files written.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// The list file has an intro then A and B. The single file has one plain item. The
		// introone file has an intro and one item.
		mContext = demoGuide("list.tlc", "headline=List\ncat=intro\nNEXT=NEXT\nheadline=A\ncode=1\nNEXT=NEXT\nheadline=B\ncode=2\nNEXT=NEXT\n",
				"single.tlc", "headline=Only\nNEXT=NEXT\n", "introone.tlc", "headline=I\ncat=intro\nNEXT=NEXT\nheadline=One\nNEXT=NEXT\n");
	}

	/** Makes "demo" the guide, writes its tlc files (each name followed by its text) and returns the app. */
	static Context demoGuide(String... pNamesAndTexts) throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		TTG_App.saveProp(aContext, TTG_App.PROP_CONTENTCODE, "demo");
		new File(aContext.getFilesDir(), "demo").mkdirs();
		// Reads the arguments in name/text pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < pNamesAndTexts.length; i += 2) {
			TravelContentRepositoryTest.writeFile(aContext, pNamesAndTexts[i], pNamesAndTexts[i + 1]);
		}
		return aContext;
	}

	/**
	 * pContent names the file without ".tlc", so "list" reads list.tlc.
	 */
	private DisplayContext load(String pContent, String pScreentype) throws Exception {
		TravelItem aItem = new TravelItem();
		aItem.setContent(pContent);
		aItem.setScreentype(pScreentype);
		DisplayContext aDisplayContext = new DisplayContext(aItem);
		aDisplayContext.loadContent(mContext);
		return aDisplayContext;
	}

	@Test
	public void aListWithIntroHasMoreItems() throws Exception {
		DisplayContext aDisplayContext = load("list", "menu_screen_2");
		assertEquals("List", aDisplayContext.getIntroItem().getHeadline());
		// Only A and B. The intro item is not counted among the more items.
		assertEquals(2, aDisplayContext.getMoreItems().size());
		// With two items beside the intro, there is no single item.
		assertNull(aDisplayContext.getOneItem());
		assertEquals("B", aDisplayContext.getItemFromCode("2").getHeadline());
		assertEquals(ScreenType.menu_screen_2, aDisplayContext.getScreenType());
		assertTrue(aDisplayContext.isLocationEnabled());
	}

	@Test
	public void oneItemAloneOrBesideAnIntro() throws Exception {
		DisplayContext aSingle = load("single", null);
		assertEquals("Only", aSingle.getOneItem().getHeadline());
		// A lone item without an intro leaves the more-items list null, not empty.
		assertNull(aSingle.getMoreItems());
		assertFalse(aSingle.isIntroItemAvailable());

		DisplayContext aIntroOne = load("introone", null);
		assertEquals(1, aIntroOne.getMoreItems().size());
		// With one item after the intro, that item is both the whole more-items list and the one
		// item.
		assertEquals("One", aIntroOne.getOneItem().getHeadline());
	}

	@Test
	public void aBlankContentLoadsNothingAndAnUnknownTypeIsTheFirstMenu() throws Exception {
		// Blank content loads no items.
		DisplayContext aDisplayContext = load("  ", "no_such_screen");
		assertFalse(aDisplayContext.isIntroItemAvailable());
		assertFalse(aDisplayContext.isMoreThanOneItemAvailable());
		assertEquals(ScreenType.menu_screen_1, aDisplayContext.getScreenType());
		assertFalse(aDisplayContext.isLocationEnabled());
		// An unknown screen type still loads the content.
		assertEquals("Only", load("single", "no_such_screen").getOneItem().getHeadline());
	}

	@Test
	public void aWeatherItemKeepsTheFileOfItsCode() throws Exception {
		// The code "BER" is read from the lower-case file ber.tlc. Monday, not "Only", shows that
		// this file replaces the single content.
		TravelContentRepositoryTest.writeFile(mContext, "ber.tlc", "headline=Monday\ncat=21 °C\nNEXT=NEXT\n");
		TravelItem aItem = new TravelItem();
		aItem.setContent("single");
		aItem.setScreentype("menu_screen_wetter");
		aItem.setCodes(new String[] { "BER" });
		DisplayContext aDisplayContext = new DisplayContext(aItem);
		aDisplayContext.loadContent(mContext);
		assertEquals("Monday", aDisplayContext.getOneItem().getHeadline());
	}

	@Test
	public void contentWithoutAFileComesFromTheRawResource() throws Exception {
		// No "author" file is written, so the headline can only come from the raw resource.
		assertEquals("About this guide", load("author", null).getOneItem().getHeadline());
	}
}

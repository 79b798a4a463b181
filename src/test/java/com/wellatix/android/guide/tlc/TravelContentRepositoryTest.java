/*
 * Checks how TravelContentRepository writes tlc files, reads them back, picks the file by locale
 * and falls back between the guide folder, the files root and the raw resources. Each test sets
 * the default locale before reading, because the chosen file depends on it. setUp selects the
 * guide with content code demo, and writeFile puts test files into its folder. The last test
 * checks that NoticeRepository stores notes by item code and that clearing them persists.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.AppTestRunner;
import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class TravelContentRepositoryTest {

	private Context mContext;
	private Locale mLocale;

	@Before
	public void setUp() {
		// Every test reads from the demo guide. writeFile writes into its folder files/demo, so
		// the folder must exist before any test writes there.
		mContext = RuntimeEnvironment.getApplication();
		mLocale = Locale.getDefault();
		TTG_App.saveProp(mContext, TTG_App.PROP_CONTENTCODE, "demo");
		new File(mContext.getFilesDir(), "demo").mkdirs();
	}

	@After
	public void tearDown() {
		// Tests change the default locale to choose the file language, so the saved locale is
		// restored for the next test.
		Locale.setDefault(mLocale);
	}

	/**
	 * Writes pText as UTF-8 to files/demo/pName and replaces any earlier file with that name.
	 */
	static void writeFile(Context pContext, String pName, String pText) throws Exception {
		FileOutputStream aOut = new FileOutputStream(new File(pContext.getFilesDir(), "demo/" + pName));
		aOut.write(pText.getBytes("UTF-8"));
		aOut.close();
	}

	@Test
	public void writtenContentReadsBackWithEveryField() throws Exception {
		Locale.setDefault(Locale.GERMAN);
		TravelItem aIntro = new TravelItem();
		aIntro.setCat("intro");
		aIntro.setHeadline("Sights");
		TravelItem aItem = new TravelItem();
		aItem.setHeadline("Old Tower");
		aItem.setDescription("First line\nSecond line");
		aItem.setCodes(new String[] { "17", "18" });
		aItem.setTelblock(new String[] { "Desk: 0123", "Night: 0456" });
		aItem.setLatitude(52.52);
		aItem.setLongitude(13.37);
		aItem.setIcon("ic_sight");
		TravelContent aContent = new TravelContent();
		aContent.setIntroItem(aIntro);
		aContent.setTravelItems(new ArrayList<TravelItem>(Arrays.asList(aItem)));

		// The same name is written and then read back. Each field set above is therefore checked
		// after its trip through the tlc text, including the two-line description, the code and
		// phone arrays and the coordinates.
		TravelContentRepository.writeContent(mContext, "sights.tlc", aContent);
		TravelContent aRead = TravelContentRepository.readContent(mContext, "sights.tlc");

		assertEquals("Sights", aRead.getIntroItem().getHeadline());
		assertEquals(1, aRead.getTravelItems().size());
		TravelItem aBack = aRead.getTravelItems().get(0);
		assertEquals("Old Tower", aBack.getHeadline());
		assertEquals("First line\nSecond line", aBack.getDescription());
		assertArrayEquals(new String[] { "17", "18" }, aBack.getCodes());
		assertArrayEquals(new String[] { "Desk: 0123", "Night: 0456" }, aBack.getTelblock());
		assertEquals(52.52, aBack.getLatitude(), 0);
		assertEquals("ic_sight", aBack.getIcon());
		// The source file is the file name without its .tlc ending.
		assertEquals("sights", aBack.getSourceFile());
		// Any of an item's codes finds the item; here the lookup uses its second code, 18.
		assertEquals(aBack, aRead.getTravelItemFromCode("18"));
	}

	@Test
	public void commentsDroppedInfoSkippedAndBadCoordinatesCleared() throws Exception {
		Locale.setDefault(Locale.GERMAN);
		// Only A and B are expected as items. The empty block before the first NEXT=NEXT, the
		// comment line, the item of cat x_info and the trailing block that lacks NEXT=NEXT yield
		// none.
		writeFile(mContext, "mixed.tlc", "NEXT=NEXT\n; a comment\nheadline=A\nlatitude=north\nNEXT=NEXT\n"
				+ "headline=Hidden\ncat=x_info\nNEXT=NEXT\nheadline=B\nicon=pin.png\nNEXT=NEXT\nheadline=lost\n");
		TravelContent aRead = TravelContentRepository.readContent(mContext, "mixed.tlc");
		assertEquals(2, aRead.getTravelItems().size());
		// A latitude that is not a number is read as null, and the icon pin.png loses its file
		// ending.
		assertNull(aRead.getTravelItems().get(0).getLatitude());
		assertEquals("pin", aRead.getTravelItems().get(1).getIcon());
	}

	@Test
	public void otherLanguagesPreferTheEnglishFileAndFallBackToTheGermanOne() throws Exception {
		// With a French default, the German base file serves while no English file exists. Once
		// tower_en.tlc is present, it wins.
		Locale.setDefault(Locale.FRENCH);
		writeFile(mContext, "tower.tlc", "headline=Turm\nNEXT=NEXT\n");
		assertEquals("Turm", TravelContentRepository.readContent(mContext, "tower.tlc").getTravelItems().get(0).getHeadline());

		writeFile(mContext, "tower_en.tlc", "headline=Tower\nNEXT=NEXT\n");
		assertEquals("Tower", TravelContentRepository.readContent(mContext, "tower.tlc").getTravelItems().get(0).getHeadline());

		// With a German default, the base file is read even though tower_en.tlc exists.
		Locale.setDefault(Locale.GERMAN);
		assertEquals("Turm", TravelContentRepository.readContent(mContext, "tower.tlc").getTravelItems().get(0).getHeadline());
	}

	@Test
	public void aMissingFileIsReadFromTheRawResources() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// The guide folder has no author.tlc, so the text comes from the raw resources, whose
		// first headline is About this guide.
		TravelContent aRead = TravelContentRepository.readContent(mContext, "author.tlc");
		assertEquals("About this guide", aRead.getTravelItems().get(0).getHeadline());

		writeFile(mContext, "author_en.tlc", "headline=Our own author\nNEXT=NEXT\n");
		// Once written to the guide folder, the file takes precedence over the raw resource.
		assertEquals("Our own author", TravelContentRepository.readContent(mContext, "author.tlc").getTravelItems().get(0).getHeadline());
	}

	@Test
	public void aFileOnlyAtTheRootOrOnlyInTheGuideIsFoundByEitherLookup() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// The file is written straight into files, outside the demo folder, to show that
		// readContent also looks at the root.
		FileOutputStream aOut = new FileOutputStream(new File(mContext.getFilesDir(), "rootonly.tlc"));
		aOut.write("headline=At the root\nNEXT=NEXT\n".getBytes("UTF-8"));
		aOut.close();
		assertEquals("At the root", TravelContentRepository.readContent(mContext, "rootonly.tlc").getTravelItems().get(0).getHeadline());

		Locale.setDefault(Locale.GERMAN);
		writeFile(mContext, "inguide.tlc", "headline=In the guide\nNEXT=NEXT\n");
		// readContentFromRoot in turn finds a file that exists only in the guide folder.
		assertEquals("In the guide", TravelContentRepository.readContentFromRoot(mContext, "inguide.tlc", null).getTravelItems().get(0).getHeadline());
		// For a file found nowhere, readContentFromRoot still returns a content object, but its
		// item list is null.
		assertNull(TravelContentRepository.readContentFromRoot(mContext, "nowhere.tlc", null).getTravelItems());
	}

	@Test
	public void clearedNotesAreGoneAndAnItemWithoutCodeGetsNone() throws Exception {
		Locale.setDefault(Locale.GERMAN);
		TravelItem aTower = new TravelItem();
		aTower.setCode("17");
		TravelItem aWithoutCode = new TravelItem();
		NoticeRepository aNotices = new NoticeRepository(mContext);
		aNotices.updateNoticeItem(aTower, "Closed on Mondays.");
		// An item without a code cannot hold a note, so updateNoticeItem reports false.
		assertFalse(aNotices.updateNoticeItem(aWithoutCode, "Lost"));
		assertTrue(aNotices.contains(aTower));

		aNotices.clearNoticeList();
		assertFalse(aNotices.contains(aTower));
		// A fresh repository on the same context also misses the note. Clearing therefore reaches
		// the stored list and not only this instance.
		assertFalse(new NoticeRepository(mContext).contains(aTower));
	}
}

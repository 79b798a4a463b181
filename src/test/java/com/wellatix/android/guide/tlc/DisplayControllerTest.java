/*
 * Checks which Intent DisplayController.handle builds for a TravelItem, chosen by its screentype
 * and content. Each test builds its item with item() and reads the target activity class and the
 * extras from the returned Intent. Content values name tlc files that setUp provides through a
 * demo guide: a two-item events.tlc and a one-item single.tlc.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.wellatix.android.guide.AppTestRunner;
import com.wellatix.android.guide.NewsletterActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.WatchlistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "de")
public class DisplayControllerTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// The events text holds two items, Concert and Market, separated by NEXT=NEXT lines. The
		// single text holds only the item Only.
		mContext = DisplayContextTest.demoGuide("events.tlc",
				"headline=Concert\ndate=01.01.2020#31.12.2099\nNEXT=NEXT\nheadline=Market\nNEXT=NEXT\n", "single.tlc", "headline=Only\nNEXT=NEXT\n");
	}

	/**
	 * Every item gets the headline Entry. Tests check for it to tell the item itself apart from an
	 * item loaded from a file.
	 */
	private static TravelItem item(String pScreentype, String pContent) {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline("Entry");
		aItem.setScreentype(pScreentype);
		aItem.setContent(pContent);
		return aItem;
	}

	@Test
	public void screenTypesWithoutContentOpenTheirScreens() throws Exception {
		assertEquals(WatchlistActivity.class.getName(),
				DisplayController.handle(mContext, item("menu_screen_favorit", null)).getComponent().getClassName());
		// The newsletter screen receives the item itself under tlc.travelitem, so its headline
		// comes back as Entry.
		Intent aNewsletter = DisplayController.handle(mContext, item("menu_screen_nl", null));
		assertEquals(NewsletterActivity.class.getName(), aNewsletter.getComponent().getClassName());
		assertEquals("Entry", ((TravelItem) aNewsletter.getSerializableExtra("tlc.travelitem")).getHeadline());
		// A web screen opens no activity of the app, so only the Intent's action is checked.
		assertEquals(Intent.ACTION_VIEW, DisplayController.handle(mContext, item("menu_screen_web", "http://guide.example")).getAction());
	}

	@Test
	public void contentIsLoadedBeforeTheScreenOpens() throws Exception {
		Intent aIntent = DisplayController.handle(mContext, item("menu_screen_2_date", "events"));
		assertEquals(TravelMenuDateActivity.class.getName(), aIntent.getComponent().getClassName());
		// The date menu receives the loaded events file as a DisplayContext. Both of its items
		// count, including the one that has a date range.
		DisplayContext aDisplayContext = (DisplayContext) aIntent.getSerializableExtra("tlc.displaycontext");
		assertEquals(2, aDisplayContext.getAllItems().size());
	}

	@Test
	public void otherTypesOpenAListOrTheDetailByTheirContent() throws Exception {
		// A file with two items opens a list. The one-item single.tlc opens its detail directly
		// and carries that loaded item, whose headline is Only.
		assertEquals(TravelMenuActivity.class.getName(),
				DisplayController.handle(mContext, item("menu_screen_2", "events")).getComponent().getClassName());
		Intent aDetail = DisplayController.handle(mContext, item("menu_screen_2", "single"));
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Only", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// Without content, the item is shown as its own detail, with its headline passed as the
		// title extra tlc.title.
		Intent aItself = DisplayController.handle(mContext, item("menu_screen_2", null));
		assertEquals(TravelDetailActivity.class.getName(), aItself.getComponent().getClassName());
		assertEquals("Entry", aItself.getStringExtra("tlc.title"));
	}
}

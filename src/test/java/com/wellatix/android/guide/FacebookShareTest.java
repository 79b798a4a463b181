/*
 * Checks that a long press on a My Guide entry opens the Facebook publish screen and that its
 * share button posts the entry's headline and website link, then closes that screen.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class FacebookShareTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
	}

	@Test
	public void aLongPressOnAMyGuideEntrySharesItsHeadlineAndLink() throws Exception {
		Activity aGrid = StartTest.startToTheStartScreen();
		File aFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo_guide");
		// One entry in the key=value layout the My Guide list reads, written after the guide
		// folder exists, so the list built next shows it at row 0.
		Files.write(new File(aFolder, "myguide").toPath(),
				"headline=Picnic by the river\ncat=Sights\nwebsite=http://picnic.example\nfile=0\nNEXT=NEXT\n"
						.getBytes(StandardCharsets.UTF_8));

		MyGuideListActivity aList = WatchlistTest.tap(aGrid, aGrid.findViewById(R.id.start6));
		ListView aRows = aList.getListView();
		// The listener is called directly with a null view; true means the long press was
		// consumed.
		assertTrue(aRows.getOnItemLongClickListener().onItemLongClick(aRows, null, 0, 0));
		Activity aShare = StartTest.open(shadowOf(aList).getNextStartedActivity());
		assertEquals(FacebookPublishActivity.class, aShare.getClass());
		aShare.findViewById(R.id.facebook_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The newest post is the last in the list, so only that one is checked.
		List<Bundle> aPosts = WebDialog.getPosts();
		assertEquals("Picnic by the river", aPosts.get(aPosts.size() - 1).getString("name"));
		assertEquals("http://picnic.example", aPosts.get(aPosts.size() - 1).getString("link"));
		assertTrue(aShare.isFinishing());
	}
}

/*
 * Starts the app under Robolectric through its splash screen and checks the first start, a later
 * start and a grid tile. open, launch and startToTheStartScreen also serve the other test classes
 * for reaching screens. open builds the activity named by an intent's component, gives it focus
 * and advances the main looper 3 s. startToTheStartScreen opens one started activity after another
 * until a screen starts none. On the first start that chain is splash, splash again with a Reload
 * extra after demo_guide is unpacked, then the grid.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		ReplacementServer.ensureStarted();
		// With checkActivities on, starting an activity that the manifest lacks throws, so a wrong
		// intent fails the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Shows the activity of the intent, gives it the focus and lets 3 s pass. */
	static Activity open(Intent pIntent) {
		ActivityController<? extends Activity> aController;
		try {
			// Only explicit intents work: getComponent must be set, and a class name that cannot
			// be loaded becomes an AssertionError.
			aController = Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class), pIntent);
		} catch (ClassNotFoundException aEx) {
			throw new AssertionError(aEx);
		}
		aController.setup().windowFocusChanged(true);
		// 3 s of looper time lets a delay that starts with focus, such as the splash's, run out
		// before the activity is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return aController.get();
	}

	static Activity launch() {
		return open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	/** Starts the app and follows the splash screens to the start screen. */
	static Activity startToTheStartScreen() {
		Activity aScreen = launch();
		Intent aNext;
		// Ends at the first screen that has started nothing; each opened screen is a new activity,
		// the previous ones are left as they are.
		while ((aNext = shadowOf(aScreen).getNextStartedActivity()) != null)
			aScreen = open(aNext);
		return aScreen;
	}

	@Test
	public void theFirstStartUnpacksTheBundledGuideAndOpensTheGrid() {
		Intent aRestart = shadowOf(launch()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), aRestart.getComponent().getClassName());
		// The first launch only restarts the splash with Reload set, yet by now the guide is
		// unpacked and demo_guide is the stored content code.
		assertNotNull(aRestart.getStringExtra("Reload"));
		assertEquals("demo_guide", TTG_App.loadProp(RuntimeEnvironment.getApplication(), TTG_App.PROP_CONTENTCODE));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo_guide/main.tlc").exists());

		Activity aGrid = open(shadowOf(open(aRestart)).getNextStartedActivity());
		assertEquals(com.ixrezo.android.travelguide.StartActivityGrid.class, aGrid.getClass());
		assertEquals("Demo City", ((TextView) aGrid.findViewById(R.id.destination_name_label)).getText().toString());
		assertEquals("Sights", ((TextView) aGrid.findViewById(R.id.start1).findViewById(R.id.start_label)).getText().toString());
	}

	@Test
	public void aLaterStartGoesStraightToTheGrid() {
		startToTheStartScreen();
		Intent aNext = shadowOf(launch()).getNextStartedActivity();
		assertEquals(com.ixrezo.android.travelguide.StartActivityGrid.class.getName(), aNext.getComponent().getClassName());
	}

	@Test
	public void aTileOpensTheScreenOfItsType() {
		Activity aGrid = startToTheStartScreen();
		View aSightsTile = aGrid.findViewById(R.id.start1);
		aSightsTile.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent aSights = shadowOf(aGrid).getNextStartedActivity();
		assertEquals(TravelMenuActivity.class.getName(), aSights.getComponent().getClassName());
	}
}

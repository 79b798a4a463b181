/*
 * Checks the splash screen in the phone configuration: a plain launch stores the tablet flag as
 * false and a device code other than 0, and a splash left during its delay moves on only once it
 * is shown again.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.wellatix.android.guide.gttg.TTG_App;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	@Test
	public void theLauncherStartsOnAPhone() {
		SplashActivity aSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// loadProp reads back, as strings, what the splash stored in the app's properties.
		assertEquals("false", TTG_App.loadProp(aSplash, TTG_App.PROP_ISTablet));
		assertNotEquals("0", TTG_App.loadProp(aSplash, TTG_App.PROP_DEVICE_CODE));
	}

	@Test
	public void aSplashLeftDuringItsDelayMovesOnWhenItIsBack() {
		// The delay starts with window focus; after 1 s the splash loses focus and stops, 3 s more
		// pass with no next screen, and only after it returns and regains focus does a next screen
		// start within 3 s.
		ActivityController<SplashActivity> aSplash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		aSplash.windowFocusChanged(false).pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(aSplash.get()).getNextStartedActivity());
		aSplash.restart().start().resume().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(shadowOf(aSplash.get()).getNextStartedActivity());
	}
}

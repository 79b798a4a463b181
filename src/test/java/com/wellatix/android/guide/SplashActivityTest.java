package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	@Test
	public void theLauncherStartsOnAPhone() {
		SplashActivity aSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("false", TTG_App.loadProp(aSplash, TTG_App.PROP_ISTablet));
		assertNotEquals("0", TTG_App.loadProp(aSplash, TTG_App.PROP_DEVICE_CODE));
	}
}

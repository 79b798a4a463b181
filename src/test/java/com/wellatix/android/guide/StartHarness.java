package com.wellatix.android.guide;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import server.ReplacementServer;

/**
 * The start command (mvn -Pstart test): starts the replacement server, launches the manifest's
 * launcher activity and follows the screens the app opens by itself. Each screen's class, title and
 * visible texts are printed, and a PNG of it is written under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

	private static final int MAX_SCREENS = 6;
	private static final File SCREENS_DIR = new File("target/screens");

	@Test
	public void followTheStart() throws Exception {
		ReplacementServer.ensureStarted();
		Application aApp = RuntimeEnvironment.getApplication();
		ShadowApplication aShadowApp = shadowOf(aApp);
		// as on a device, an activity that the manifest lacks throws ActivityNotFoundException
		aShadowApp.checkActivities(true);
		SCREENS_DIR.mkdirs();

		// the launcher entry (MAIN + LAUNCHER) of the manifest that Robolectric loaded
		Intent aIntent = aApp.getPackageManager().getLaunchIntentForPackage(aApp.getPackageName());
		ActivityController<? extends Activity> aPrevious = null;
		for (int aScreen = 1; aIntent != null && aScreen <= MAX_SCREENS; aScreen++) {
			String aClassName = activityClassName(aIntent);
			if (aClassName == null) {
				System.out.println("No activity resolves " + aIntent);
				break;
			}
			if (aPrevious != null) {
				aPrevious.pause().stop();
			}
			Class<? extends Activity> aClass = Class.forName(aClassName).asSubclass(Activity.class);
			ActivityController<? extends Activity> aController = Robolectric.buildActivity(aClass, aIntent).setup();
			// setup() makes the window visible; the splash starts its timer when it gets focus
			aController.windowFocusChanged(true);
			shadowOf(getMainLooper()).idle();
			printScreen(aScreen, aController.get());

			aIntent = waitForNextActivity(aShadowApp);
			aPrevious = aController;
		}
		System.out.println(aIntent == null ? "No further screen opened by itself." : "Stopped after " + MAX_SCREENS
				+ " screens.");
	}

	private String activityClassName(Intent pIntent) {
		if (pIntent.getComponent() != null) {
			return pIntent.getComponent().getClassName();
		}
		ResolveInfo aInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pIntent, 0);
		return aInfo == null ? null : aInfo.activityInfo.name;
	}

	/** Lets the main looper run (timers like the splash's 2 s delay) and background threads work. */
	private Intent waitForNextActivity(ShadowApplication pShadowApp) throws InterruptedException {
		for (int aRound = 0; aRound < 20; aRound++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent aNext = pShadowApp.getNextStartedActivity();
			if (aNext != null) {
				return aNext;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void printScreen(int pNumber, Activity pActivity) throws Exception {
		System.out.println();
		System.out.println(String.format("Screen %d: %s", pNumber, pActivity.getClass().getName()));
		System.out.println("  title: " + pActivity.getTitle());
		View aDecor = pActivity.getWindow().getDecorView();
		printTexts(aDecor);

		DisplayMetrics aMetrics = pActivity.getResources().getDisplayMetrics();
		aDecor.measure(View.MeasureSpec.makeMeasureSpec(aMetrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(aMetrics.heightPixels, View.MeasureSpec.EXACTLY));
		aDecor.layout(0, 0, aMetrics.widthPixels, aMetrics.heightPixels);
		Bitmap aBitmap = Bitmap.createBitmap(aMetrics.widthPixels, aMetrics.heightPixels, Bitmap.Config.ARGB_8888);
		aDecor.draw(new Canvas(aBitmap));
		File aFile = new File(SCREENS_DIR, String.format("%02d_%s.png", pNumber, pActivity.getClass().getSimpleName()));
		FileOutputStream aOut = new FileOutputStream(aFile);
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
		aOut.close();
		System.out.println("  png: " + aFile.getPath());
	}

	/** Prints the texts of the shown TextViews (buttons and the action bar title among them). */
	private void printTexts(View pView) {
		if (!pView.isShown()) {
			return;
		}
		if (pView instanceof TextView) {
			CharSequence aText = ((TextView) pView).getText();
			if (aText != null && aText.toString().trim().length() > 0) {
				System.out.println("  " + pView.getClass().getSimpleName() + ": " + aText.toString().trim());
			}
		}
		if (pView instanceof ViewGroup) {
			ViewGroup aGroup = (ViewGroup) pView;
			for (int i = 0; i < aGroup.getChildCount(); i++) {
				printTexts(aGroup.getChildAt(i));
			}
		}
	}
}

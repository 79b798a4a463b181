package com.wellatix.android.guide;

import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * Starts the replacement server and lets the app check its activities; the temporary folder can
 * stand in for the project folder that the server answers from (its stubs/server/data), and after
 * the test the server answers from the project again.
 */
public class ServerFolder extends TemporaryFolder {

	private String mBaseDir;

	@Override
	protected void before() throws Throwable {
		super.before();
		ReplacementServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		mBaseDir = System.getProperty("project.basedir");
	}

	@Override
	protected void after() {
		serveFromTheProject();
		super.after();
	}

	/** The project folder, which the server answered from when the test began. */
	String getBaseDir() {
		return mBaseDir;
	}

	/** Lets the server answer from this folder. */
	void serveFromHere() {
		System.setProperty("project.basedir", getRoot().getPath());
	}

	/** Lets the server answer from the project again. */
	void serveFromTheProject() {
		System.setProperty("project.basedir", mBaseDir);
	}
}

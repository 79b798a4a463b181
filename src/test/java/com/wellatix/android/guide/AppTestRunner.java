package com.wellatix.android.guide;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but org.apache.http comes from the app's class path (httpclient 4.5)
 * instead of the old copy inside android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> pTestClass) throws InitializationError {
		super(pTestClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
				.doNotAcquirePackage("org.apache.http").build();
	}
}

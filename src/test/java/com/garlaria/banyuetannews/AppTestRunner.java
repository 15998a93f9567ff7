/*
 * Runs the tests under Robolectric, changing only the class loader setup built for each test
 * method.
 */
package com.garlaria.banyuetannews;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http from the class path (httpclient 4.5.14) instead of android-all's cut-down copy.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Excluding the package from acquisition keeps Robolectric's instrumenting loader from
		// supplying those classes, so they come from the normal class path.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}

/*
 * Robolectric runner for these tests that hands the org.apache.http package to the test's own
 * class path rather than Robolectric's instrumenting loader, so the app runs the httpclient jar as
 * it does on a phone.
 */
package com.quavidex.wifiversabridge;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric host for the app and its tests. Like a phone does for an app that targets SDK below
 * 28, it gives the app the whole legacy Apache HTTP client (the app's httpclient jar) instead of the
 * framework's partial copy of org.apache.http.
 */
public class LegacyHttpRunner extends RobolectricTestRunner {
    public LegacyHttpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}

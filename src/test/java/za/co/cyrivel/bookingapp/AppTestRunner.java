/*
 * Runs tests with Robolectric but leaves org.apache.http out of the sandbox's instrumented
 * packages, so those classes load from the test class path.
 */
package za.co.cyrivel.bookingapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all ships 22 stripped org.apache.http classes (SSLSocketFactory, HttpParams, ...)
 * that shadow httpclient 4.5.14 inside the sandbox. Load org.apache.http from the
 * test class path instead.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this method and changes only this one package,
        // so every other Robolectric setting stays as it was.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}

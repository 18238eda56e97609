package com.garvito.www;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for screens that use the app's Apache HTTP library (Api.post): android-all carries a
 * few legacy org.apache.http classes (SSLSocketFactory, HttpParams ...) that do not fit httpclient
 * 4.5, where a device (targetSdk 23) has the whole legacy library. Here org.apache.http.* is taken
 * from the test's class path, where the httpcomponents jars come before android-all (pom.xml).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric reuses a sandbox whose configuration equals this one, comparing classes not
        // to acquire but not packages: the class gives this configuration a sandbox of its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}

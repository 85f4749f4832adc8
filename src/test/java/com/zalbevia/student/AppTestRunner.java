/*
 * Gives the app's Robolectric tests one runner class to name in @RunWith; it adds nothing yet to
 * Robolectric's own behaviour.
 */
package com.zalbevia.student;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric as the app's tests run it; the place for class-loader settings that library classes
 * may need (none at present: the WeChat OpenSDK, whose old bytecode failed the verifier once
 * instrumented, is now a stand-in in stubs/).
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Only hands the test class to Robolectric, which reads the test's configuration and builds
     * its sandbox from it.
     */
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}

/*
 * Runs tests as RobolectricTestRunner does, but binds the test environment to
 * ProvidersTestEnvironment through the runner's injector. Every sandbox therefore installs the
 * manifest's content providers before the application starts.
 */
package com.quavetia.gondwana.testing;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;

/**
 * RobolectricTestRunner that, like a device, creates the content providers declared in the
 * manifest (sorted by initOrder) before Application.onCreate(). Robolectric 4.18.1 has that code
 * (AndroidTestEnvironment.installContentProviders) but leaves it switched off; library init
 * providers (FacebookInitProvider, PicassoProvider, MobileAdsInitProvider) need it.
 * Uses Robolectric internals (org.robolectric.internal / .android.internal).
 */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> testClass) throws InitializationError {
    // Binding TestEnvironmentSpec swaps only the environment class; the rest of defaultInjector()
    // is kept.
    super(
        testClass,
        defaultInjector()
            .bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(ProvidersTestEnvironment.class))
            .build());
  }
}

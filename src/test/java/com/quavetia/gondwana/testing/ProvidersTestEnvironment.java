/*
 * An Android test environment that turns on content-provider installation, selected by
 * AppTestRunner through its injected spec.
 */
package com.quavetia.gondwana.testing;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** AndroidTestEnvironment with manifest content providers switched on (see AppTestRunner). */
public class ProvidersTestEnvironment extends AndroidTestEnvironment {
  @Inject
  public ProvidersTestEnvironment(
      @Named("runtimeSdk") Sdk runtimeSdk,
      @Named("compileSdk") Sdk compileSdk,
      ShadowProvider[] shadowProviders,
      TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
    super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
    // Set in the constructor, so the flag is already on when the environment sets up the
    // application.
    setInstallContentProviders(true);
  }
}

/*
 * Creates PreInstalledCertificatesTrustProvider instances with its no-argument constructor, behind
 * one shared factory that holds no state.
 */
package com.stripe.jvmcore.httptls;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PreInstalledCertificatesTrustProvider_Factory implements Factory<PreInstalledCertificatesTrustProvider> {
  @Override
  public PreInstalledCertificatesTrustProvider get() {
    // Each get() constructs a new trust provider; this class caches no instance.
    return newInstance();
  }

  public static PreInstalledCertificatesTrustProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PreInstalledCertificatesTrustProvider newInstance() {
    return new PreInstalledCertificatesTrustProvider();
  }

  // Lazy holder: the shared factory is created once, on the first create() call.
  private static final class InstanceHolder {
    private static final PreInstalledCertificatesTrustProvider_Factory INSTANCE = new PreInstalledCertificatesTrustProvider_Factory();
  }
}

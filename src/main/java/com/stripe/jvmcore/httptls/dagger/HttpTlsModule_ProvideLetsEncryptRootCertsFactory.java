/*
 * Supplies a Set of X509Certificate from HttpTlsModule.INSTANCE, derived from a
 * PreInstalledCertificatesTrustProvider. get() resolves the trust provider first and passes it to
 * the static provideLetsEncryptRootCerts. That method delegates to the module and throws if the
 * module returns null.
 */
package com.stripe.jvmcore.httptls.dagger;

import com.stripe.jvmcore.httptls.PreInstalledCertificatesTrustProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.cert.X509Certificate;
import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HttpTlsModule_ProvideLetsEncryptRootCertsFactory implements Factory<Set<X509Certificate>> {
  private final Provider<PreInstalledCertificatesTrustProvider> trustProviderProvider;

  public HttpTlsModule_ProvideLetsEncryptRootCertsFactory(
      Provider<PreInstalledCertificatesTrustProvider> trustProviderProvider) {
    this.trustProviderProvider = trustProviderProvider;
  }

  @Override
  public Set<X509Certificate> get() {
    // A trust provider is requested and the module method runs again on every call; nothing here
    // caches the set.
    return provideLetsEncryptRootCerts(trustProviderProvider.get());
  }

  public static HttpTlsModule_ProvideLetsEncryptRootCertsFactory create(
      Provider<PreInstalledCertificatesTrustProvider> trustProviderProvider) {
    return new HttpTlsModule_ProvideLetsEncryptRootCertsFactory(trustProviderProvider);
  }

  public static Set<X509Certificate> provideLetsEncryptRootCerts(
      PreInstalledCertificatesTrustProvider trustProvider) {
    // A null set fails here with a NullPointerException, while an empty set passes through.
    return Preconditions.checkNotNullFromProvides(HttpTlsModule.INSTANCE.provideLetsEncryptRootCerts(trustProvider));
  }
}

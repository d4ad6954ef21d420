/*
 * Builds the OkHttpClient that the CrpcClient factory takes as input by calling provideHttpClient
 * on a HttpClientBaseModule instance held by this factory. The inputs are a set of interceptors,
 * the isCotsIncluded flag, an optional event-listener factory and TLS handshake certificates, and
 * each is taken from its provider on every get call. Unlike the ArmadaModule factories, this one
 * calls the module through the instance given at construction. Any state on that module object
 * therefore applies to every client it builds.
 */
package com.stripe.jvmcore.client.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Optional;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;

public final class HttpClientBaseModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * This must be non-null, because the static provideHttpClient calls a method on it. A null
   * module fails with a NullPointerException only when get is first called, not at construction.
   */
  private final HttpClientBaseModule module;

  private final Provider<Set<Interceptor>> interceptorsProvider;

  /**
   * The boxed Boolean is unboxed to boolean when passed to provideHttpClient, so a provider that
   * returns null causes a NullPointerException there.
   */
  private final Provider<Boolean> isCotsIncludedProvider;

  private final Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider;

  private final Provider<HandshakeCertificates> certificatesProvider;

  public HttpClientBaseModule_ProvideHttpClientFactory(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider, Provider<Boolean> isCotsIncludedProvider,
      Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider,
      Provider<HandshakeCertificates> certificatesProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.isCotsIncludedProvider = isCotsIncludedProvider;
    this.eventListenerFactoryProvider = eventListenerFactoryProvider;
    this.certificatesProvider = certificatesProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, interceptorsProvider.get(), isCotsIncludedProvider.get(), eventListenerFactoryProvider.get(), certificatesProvider.get());
  }

  public static HttpClientBaseModule_ProvideHttpClientFactory create(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider, Provider<Boolean> isCotsIncludedProvider,
      Provider<Optional<EventListener.Factory>> eventListenerFactoryProvider,
      Provider<HandshakeCertificates> certificatesProvider) {
    return new HttpClientBaseModule_ProvideHttpClientFactory(module, interceptorsProvider, isCotsIncludedProvider, eventListenerFactoryProvider, certificatesProvider);
  }

  public static OkHttpClient provideHttpClient(HttpClientBaseModule instance,
      Set<Interceptor> interceptors, boolean isCotsIncluded,
      Optional<EventListener.Factory> eventListenerFactory, HandshakeCertificates certificates) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient(interceptors, isCotsIncluded, eventListenerFactory, certificates));
  }
}

/*
 * Builds an ArmadaNetworkConnectivityRepository for Dagger. It takes a ConnectivityRepository and
 * an OkHttpClient from their providers and passes both to the provide method on
 * ConnectivityModule.INSTANCE. No module object is stored; the static INSTANCE is used instead.
 * Each get() repeats both provider lookups and the module call, because this factory caches
 * nothing.
 */
package com.stripe.core.connectivity.dagger;

import com.stripe.core.connectivity.ArmadaNetworkConnectivityRepository;
import com.stripe.core.connectivity.ConnectivityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory implements Factory<ArmadaNetworkConnectivityRepository> {
  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ArmadaNetworkConnectivityRepository get() {
    // The connectivity repository is fetched before the HTTP client, so an exception from the
    // first provider means the second is never asked.
    return provideNetworkConnectivityRepository(connectivityRepositoryProvider.get(), okHttpClientProvider.get());
  }

  public static ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory create(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory(connectivityRepositoryProvider, okHttpClientProvider);
  }

  public static ArmadaNetworkConnectivityRepository provideNetworkConnectivityRepository(
      ConnectivityRepository connectivityRepository, OkHttpClient okHttpClient) {
    // A null result from the module method becomes an exception here instead of being handed to
    // dependent code.
    return Preconditions.checkNotNullFromProvides(ConnectivityModule.INSTANCE.provideNetworkConnectivityRepository(connectivityRepository, okHttpClient));
  }
}

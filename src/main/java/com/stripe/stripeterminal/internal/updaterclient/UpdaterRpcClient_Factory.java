/*
 * Builds UpdaterRpcClient objects for Dagger by wrapping the AidlRpcClient taken from the injected
 * provider.
 */
package com.stripe.stripeterminal.internal.updaterclient;

import com.stripe.core.aidlrpcclient.AidlRpcClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdaterRpcClient_Factory implements Factory<UpdaterRpcClient> {
  private final Provider<AidlRpcClient> updaterAidlRpcClientProvider;

  public UpdaterRpcClient_Factory(Provider<AidlRpcClient> updaterAidlRpcClientProvider) {
    this.updaterAidlRpcClientProvider = updaterAidlRpcClientProvider;
  }

  @Override
  public UpdaterRpcClient get() {
    // Each call resolves the AidlRpcClient again and makes a new UpdaterRpcClient, so any
    // single-instance rule comes from the caller's caching.
    return newInstance(updaterAidlRpcClientProvider.get());
  }

  public static UpdaterRpcClient_Factory create(
      Provider<AidlRpcClient> updaterAidlRpcClientProvider) {
    return new UpdaterRpcClient_Factory(updaterAidlRpcClientProvider);
  }

  public static UpdaterRpcClient newInstance(AidlRpcClient updaterAidlRpcClient) {
    return new UpdaterRpcClient(updaterAidlRpcClient);
  }
}

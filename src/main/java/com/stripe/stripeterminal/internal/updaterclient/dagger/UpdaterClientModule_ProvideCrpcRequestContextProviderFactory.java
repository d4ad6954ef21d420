/*
 * Adapts the module's provideCrpcRequestContextProvider method to a Dagger Factory. It holds only
 * the module, and each get delegates to the module.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import com.stripe.core.crpcclient.CrpcClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdaterClientModule_ProvideCrpcRequestContextProviderFactory implements Factory<CrpcClient.CrpcRequestContextProvider> {
  private final UpdaterClientModule module;

  public UpdaterClientModule_ProvideCrpcRequestContextProviderFactory(UpdaterClientModule module) {
    this.module = module;
  }

  @Override
  public CrpcClient.CrpcRequestContextProvider get() {
    // There is no caching here, so each call runs the module method again. How many instances
    // exist depends on the module and the caller.
    return provideCrpcRequestContextProvider(module);
  }

  public static UpdaterClientModule_ProvideCrpcRequestContextProviderFactory create(
      UpdaterClientModule module) {
    return new UpdaterClientModule_ProvideCrpcRequestContextProviderFactory(module);
  }

  public static CrpcClient.CrpcRequestContextProvider provideCrpcRequestContextProvider(
      UpdaterClientModule instance) {
    // A null result from the module causes a NullPointerException instead of being passed on to
    // the RPC client.
    return Preconditions.checkNotNullFromProvides(instance.provideCrpcRequestContextProvider());
  }
}

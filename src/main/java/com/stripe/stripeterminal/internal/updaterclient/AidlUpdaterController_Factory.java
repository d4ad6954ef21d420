/*
 * Builds AidlUpdaterController objects for Dagger from two providers, one for the UpdaterRpcClient
 * and one for the PackageManager, and passes both into the controller's constructor.
 */
package com.stripe.stripeterminal.internal.updaterclient;

import android.content.pm.PackageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AidlUpdaterController_Factory implements Factory<AidlUpdaterController> {
  private final Provider<UpdaterRpcClient> updaterRpcClientProvider;

  private final Provider<PackageManager> packageManagerProvider;

  public AidlUpdaterController_Factory(Provider<UpdaterRpcClient> updaterRpcClientProvider,
      Provider<PackageManager> packageManagerProvider) {
    this.updaterRpcClientProvider = updaterRpcClientProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public AidlUpdaterController get() {
    // The RPC client is fetched before the PackageManager. Each call yields a new controller
    // unless this factory is wrapped in a caching provider, as the component in this package does.
    return newInstance(updaterRpcClientProvider.get(), packageManagerProvider.get());
  }

  public static AidlUpdaterController_Factory create(
      Provider<UpdaterRpcClient> updaterRpcClientProvider,
      Provider<PackageManager> packageManagerProvider) {
    return new AidlUpdaterController_Factory(updaterRpcClientProvider, packageManagerProvider);
  }

  /**
   * Static path taking resolved dependencies directly, in the same argument order the constructor
   * expects.
   */
  public static AidlUpdaterController newInstance(UpdaterRpcClient updaterRpcClient,
      PackageManager packageManager) {
    return new AidlUpdaterController(updaterRpcClient, packageManager);
  }
}

/*
 * Adapts the module's provideUpdaterAidlServiceConnection method to a Dagger Factory, whose result
 * the component caches and passes into the AidlRpcClient construction.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import com.stripe.core.aidlrpcclient.AidlServiceConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdaterClientModule_ProvideUpdaterAidlServiceConnectionFactory implements Factory<AidlServiceConnection> {
  private final UpdaterClientModule module;

  public UpdaterClientModule_ProvideUpdaterAidlServiceConnectionFactory(
      UpdaterClientModule module) {
    this.module = module;
  }

  @Override
  public AidlServiceConnection get() {
    // Calls the module on every invocation, so a single shared connection relies on the caching
    // provider the component wraps around this factory.
    return provideUpdaterAidlServiceConnection(module);
  }

  public static UpdaterClientModule_ProvideUpdaterAidlServiceConnectionFactory create(
      UpdaterClientModule module) {
    return new UpdaterClientModule_ProvideUpdaterAidlServiceConnectionFactory(module);
  }

  public static AidlServiceConnection provideUpdaterAidlServiceConnection(
      UpdaterClientModule instance) {
    // A null connection from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideUpdaterAidlServiceConnection());
  }
}

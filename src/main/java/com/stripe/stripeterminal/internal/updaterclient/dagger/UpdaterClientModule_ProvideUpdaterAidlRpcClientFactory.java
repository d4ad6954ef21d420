/*
 * Adapts the module's provideUpdaterAidlRpcClient method to a Dagger Factory. Three providers
 * (context, request context provider and service connection) are resolved and handed to the module
 * together. The component passes its own providers here and caches this factory's result, so the
 * module builds the client once per component.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import android.content.Context;

import com.stripe.core.aidlrpcclient.AidlRpcClient;
import com.stripe.core.aidlrpcclient.AidlServiceConnection;
import com.stripe.core.crpcclient.CrpcClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdaterClientModule_ProvideUpdaterAidlRpcClientFactory implements Factory<AidlRpcClient> {
  private final UpdaterClientModule module;

  // The component passes in cached providers for this field and the service connection field. The
  // request context provider it passes is not cached.
  private final Provider<Context> contextProvider;

  private final Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider;

  private final Provider<AidlServiceConnection> aidlServiceConnectionProvider;

  public UpdaterClientModule_ProvideUpdaterAidlRpcClientFactory(UpdaterClientModule module,
      Provider<Context> contextProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<AidlServiceConnection> aidlServiceConnectionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.crpcRequestContextProvider = crpcRequestContextProvider;
    this.aidlServiceConnectionProvider = aidlServiceConnectionProvider;
  }

  @Override
  public AidlRpcClient get() {
    // Arguments are resolved in parameter order on every call: context first, then request context
    // provider, then service connection.
    return provideUpdaterAidlRpcClient(module, contextProvider.get(), crpcRequestContextProvider.get(), aidlServiceConnectionProvider.get());
  }

  public static UpdaterClientModule_ProvideUpdaterAidlRpcClientFactory create(
      UpdaterClientModule module, Provider<Context> contextProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<AidlServiceConnection> aidlServiceConnectionProvider) {
    return new UpdaterClientModule_ProvideUpdaterAidlRpcClientFactory(module, contextProvider, crpcRequestContextProvider, aidlServiceConnectionProvider);
  }

  public static AidlRpcClient provideUpdaterAidlRpcClient(UpdaterClientModule instance,
      Context context, CrpcClient.CrpcRequestContextProvider crpcRequestContextProvider,
      AidlServiceConnection aidlServiceConnection) {
    // Static entry for resolved values. It forwards them to the module and throws a
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideUpdaterAidlRpcClient(context, crpcRequestContextProvider, aidlServiceConnection));
  }
}

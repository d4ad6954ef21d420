/*
 * Wires the updater client object graph from one UpdaterClientModule and exposes the resulting
 * AidlUpdaterController. The module supplies the context, request context provider, service
 * connection and PackageManager. These feed the AidlRpcClient, then the UpdaterRpcClient, and
 * finally the controller. Most links are cached per component, so repeated getUpdaterController
 * calls return the same controller.
 */
package com.stripe.stripeterminal.internal.updaterclient.dagger;

import android.content.Context;
import android.content.pm.PackageManager;

import com.stripe.core.aidlrpcclient.AidlRpcClient;
import com.stripe.core.aidlrpcclient.AidlServiceConnection;
import com.stripe.core.crpcclient.CrpcClient;
import com.stripe.stripeterminal.internal.updaterclient.AidlUpdaterController;
import com.stripe.stripeterminal.internal.updaterclient.AidlUpdaterController_Factory;
import com.stripe.stripeterminal.internal.updaterclient.UpdaterRpcClient;
import com.stripe.stripeterminal.internal.updaterclient.UpdaterRpcClient_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerUpdaterClientComponent implements UpdaterClientComponent {
  private final DaggerUpdaterClientComponent updaterClientComponent = this;

  private Provider<Context> provideContextProvider;

  private Provider<CrpcClient.CrpcRequestContextProvider> provideCrpcRequestContextProvider;

  private Provider<AidlServiceConnection> provideUpdaterAidlServiceConnectionProvider;

  private Provider<AidlRpcClient> provideUpdaterAidlRpcClientProvider;

  private Provider<UpdaterRpcClient> updaterRpcClientProvider;

  private Provider<PackageManager> providePackageManagerProvider;

  private Provider<AidlUpdaterController> aidlUpdaterControllerProvider;

  // Private so that creation goes through Builder, which has already rejected a missing module.
  private DaggerUpdaterClientComponent(UpdaterClientModule updaterClientModuleParam) {
    initialize(updaterClientModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Providers must be built in this order, since each later factory takes the fields assigned
  // above it. Moving a line up would pass a null provider.
  private void initialize(final UpdaterClientModule updaterClientModuleParam) {
    this.provideContextProvider = DoubleCheck.provider(UpdaterClientModule_ProvideContextFactory.create(updaterClientModuleParam));
    // Not cached, so each get asks the module again. In practice it is read once, because its only
    // consumer below is cached.
    this.provideCrpcRequestContextProvider = UpdaterClientModule_ProvideCrpcRequestContextProviderFactory.create(updaterClientModuleParam);
    this.provideUpdaterAidlServiceConnectionProvider = DoubleCheck.provider(UpdaterClientModule_ProvideUpdaterAidlServiceConnectionFactory.create(updaterClientModuleParam));
    // DoubleCheck makes the AidlRpcClient a single instance for this component. The context,
    // request context provider and service connection are therefore resolved only on the first
    // request.
    this.provideUpdaterAidlRpcClientProvider = DoubleCheck.provider(UpdaterClientModule_ProvideUpdaterAidlRpcClientFactory.create(updaterClientModuleParam, provideContextProvider, provideCrpcRequestContextProvider, provideUpdaterAidlServiceConnectionProvider));
    this.updaterRpcClientProvider = DoubleCheck.provider(UpdaterRpcClient_Factory.create(provideUpdaterAidlRpcClientProvider));
    this.providePackageManagerProvider = DoubleCheck.provider(UpdaterClientModule_ProvidePackageManagerFactory.create(updaterClientModuleParam));
    // Final link: both inputs are cached, so the controller and everything beneath it is built
    // once, lazily, on the first getUpdaterController call.
    this.aidlUpdaterControllerProvider = DoubleCheck.provider(AidlUpdaterController_Factory.create(updaterRpcClientProvider, providePackageManagerProvider));
  }

  @Override
  public AidlUpdaterController getUpdaterController() {
    // The first call triggers construction of the whole chain, and later calls return that same
    // cached instance.
    return aidlUpdaterControllerProvider.get();
  }

  public static final class Builder {
    private UpdaterClientModule updaterClientModule;

    private Builder() {
    }

    public Builder updaterClientModule(UpdaterClientModule updaterClientModule) {
      // A null argument throws at once, rather than failing later in build.
      this.updaterClientModule = Preconditions.checkNotNull(updaterClientModule);
      return this;
    }

    public UpdaterClientComponent build() {
      // Throws IllegalStateException if updaterClientModule was never set, so the module is a
      // required input.
      Preconditions.checkBuilderRequirement(updaterClientModule, UpdaterClientModule.class);
      return new DaggerUpdaterClientComponent(updaterClientModule);
    }
  }
}

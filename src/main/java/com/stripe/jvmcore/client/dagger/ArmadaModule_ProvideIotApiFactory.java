/*
 * Supplies the IotApi by passing a CrpcClient to ArmadaModule's provider method and rejecting a
 * null result.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.proto.terminal.terminal.pub.api.armada.IotApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ArmadaModule_ProvideIotApiFactory implements Factory<IotApi> {
  private final Provider<CrpcClient> crpcClientProvider;

  public ArmadaModule_ProvideIotApiFactory(Provider<CrpcClient> crpcClientProvider) {
    this.crpcClientProvider = crpcClientProvider;
  }

  @Override
  public IotApi get() {
    // The client is fetched and the module is called again on every call, and no instance is kept
    // here.
    return provideIotApi(crpcClientProvider.get());
  }

  public static ArmadaModule_ProvideIotApiFactory create(Provider<CrpcClient> crpcClientProvider) {
    return new ArmadaModule_ProvideIotApiFactory(crpcClientProvider);
  }

  public static IotApi provideIotApi(CrpcClient crpcClient) {
    // A null return from the module surfaces as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideIotApi(crpcClient));
  }
}

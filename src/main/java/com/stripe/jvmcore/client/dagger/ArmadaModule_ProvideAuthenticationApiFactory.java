/*
 * Supplies the AuthenticationApi over a CrpcClient. It uses the same CrpcClient input type as the
 * other API factories in this package, so all of them can be served by one client.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.proto.terminalauth.pub.api.AuthenticationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ArmadaModule_ProvideAuthenticationApiFactory implements Factory<AuthenticationApi> {
  private final Provider<CrpcClient> crpcClientProvider;

  public ArmadaModule_ProvideAuthenticationApiFactory(Provider<CrpcClient> crpcClientProvider) {
    this.crpcClientProvider = crpcClientProvider;
  }

  @Override
  public AuthenticationApi get() {
    // Each call fetches a client and calls the module again, and nothing is cached here.
    return provideAuthenticationApi(crpcClientProvider.get());
  }

  public static ArmadaModule_ProvideAuthenticationApiFactory create(
      Provider<CrpcClient> crpcClientProvider) {
    return new ArmadaModule_ProvideAuthenticationApiFactory(crpcClientProvider);
  }

  public static AuthenticationApi provideAuthenticationApi(CrpcClient crpcClient) {
    // A null result from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideAuthenticationApi(crpcClient));
  }
}

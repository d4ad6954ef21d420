/*
 * Builds a VersionInfoPb from a client type and a version name as a Dagger Factory. Each get()
 * pulls both values from their providers, client type first, and hands them to the static
 * provideVersionInfoPb. That method delegates to CrpcClientModule.INSTANCE and rejects a null
 * result.
 */
package com.stripe.jvmcore.crpcclient.dagger;

import com.stripe.proto.model.common.VersionInfoPb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CrpcClientModule_ProvideVersionInfoPbFactory implements Factory<VersionInfoPb> {
  // This provider is queried again on every get(); the factory itself caches nothing.
  private final Provider<VersionInfoPb.ClientType> clientTypeProvider;

  private final Provider<String> versionNameProvider;

  public CrpcClientModule_ProvideVersionInfoPbFactory(
      Provider<VersionInfoPb.ClientType> clientTypeProvider,
      Provider<String> versionNameProvider) {
    this.clientTypeProvider = clientTypeProvider;
    this.versionNameProvider = versionNameProvider;
  }

  @Override
  public VersionInfoPb get() {
    return provideVersionInfoPb(clientTypeProvider.get(), versionNameProvider.get());
  }

  public static CrpcClientModule_ProvideVersionInfoPbFactory create(
      Provider<VersionInfoPb.ClientType> clientTypeProvider,
      Provider<String> versionNameProvider) {
    return new CrpcClientModule_ProvideVersionInfoPbFactory(clientTypeProvider, versionNameProvider);
  }

  public static VersionInfoPb provideVersionInfoPb(VersionInfoPb.ClientType clientType,
      String versionName) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // to the object graph.
    return Preconditions.checkNotNullFromProvides(CrpcClientModule.INSTANCE.provideVersionInfoPb(clientType, versionName));
  }
}

/*
 * Supplies a DeviceUuidProvider to the dependency graph. Each get() pulls a Context, an IO
 * CoroutineDispatcher and BuildValues from their providers and hands them to
 * CommonModule.provideDeviceUuidProvider. A null result from the module is rejected by
 * Preconditions.checkNotNullFromProvides rather than passed on. The static create and
 * provideDeviceUuidProvider methods let callers build the factory or call the module directly.
 * Whether instances are shared depends on the module and providers, because this class keeps no
 * cached result.
 */
package com.stripe.stripeterminal.internal.common.dagger;

import android.content.Context;

import com.stripe.core.device.BuildValues;
import com.stripe.stripeterminal.internal.common.deviceinfo.DeviceUuidProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CommonModule_ProvideDeviceUuidProviderFactory implements Factory<DeviceUuidProvider> {
  private final CommonModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioProvider;

  private final Provider<BuildValues> buildValuesProvider;

  public CommonModule_ProvideDeviceUuidProviderFactory(CommonModule module,
      Provider<Context> contextProvider, Provider<CoroutineDispatcher> ioProvider,
      Provider<BuildValues> buildValuesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.ioProvider = ioProvider;
    this.buildValuesProvider = buildValuesProvider;
  }

  @Override
  public DeviceUuidProvider get() {
    // The three providers are resolved on every call, in argument order.
    return provideDeviceUuidProvider(module, contextProvider.get(), ioProvider.get(), buildValuesProvider.get());
  }

  public static CommonModule_ProvideDeviceUuidProviderFactory create(CommonModule module,
      Provider<Context> contextProvider, Provider<CoroutineDispatcher> ioProvider,
      Provider<BuildValues> buildValuesProvider) {
    return new CommonModule_ProvideDeviceUuidProviderFactory(module, contextProvider, ioProvider, buildValuesProvider);
  }

  public static DeviceUuidProvider provideDeviceUuidProvider(CommonModule instance,
      Context context, CoroutineDispatcher io, BuildValues buildValues) {
    // Throws if the module's method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceUuidProvider(context, io, buildValues));
  }
}

/*
 * Produces a DeviceInfoRepository through DeviceInfoModule.INSTANCE, which receives the
 * PlatformDeviceInfo provider itself instead of a resolved value. get() neither calls the provider
 * nor caches a result, so the module decides when and how often a PlatformDeviceInfo is obtained.
 */
package com.stripe.jvmcore.device.dagger;

import com.stripe.jvmcore.device.DeviceInfoRepository;
import com.stripe.jvmcore.device.PlatformDeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeviceInfoModule_ProvideDeviceInfoRepository$deviceFactory implements Factory<DeviceInfoRepository> {
  private final Provider<PlatformDeviceInfo> platformDeviceInfoProvider;

  public DeviceInfoModule_ProvideDeviceInfoRepository$deviceFactory(
      Provider<PlatformDeviceInfo> platformDeviceInfoProvider) {
    this.platformDeviceInfoProvider = platformDeviceInfoProvider;
  }

  @Override
  public DeviceInfoRepository get() {
    // The provider is passed unresolved. Calling get() here would obtain a PlatformDeviceInfo on
    // every call, whether or not the module reads it.
    return provideDeviceInfoRepository$device(platformDeviceInfoProvider);
  }

  public static DeviceInfoModule_ProvideDeviceInfoRepository$deviceFactory create(
      Provider<PlatformDeviceInfo> platformDeviceInfoProvider) {
    return new DeviceInfoModule_ProvideDeviceInfoRepository$deviceFactory(platformDeviceInfoProvider);
  }

  public static DeviceInfoRepository provideDeviceInfoRepository$device(
      Provider<PlatformDeviceInfo> platformDeviceInfoProvider) {
    return Preconditions.checkNotNullFromProvides(DeviceInfoModule.INSTANCE.provideDeviceInfoRepository$device(platformDeviceInfoProvider));
  }
}

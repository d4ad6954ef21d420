/*
 * Provides a Boolean flag for TTP auto-reconnect. On each get() the factory takes a
 * FeatureFlagsRepository from its provider and passes it with the stored FeatureFlagModule to the
 * static helper, which delegates to the module. This factory caches nothing, so every injection
 * asks again.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesTtpAutoReconnectEnabledFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesTtpAutoReconnectEnabledFeatureFlagFactory(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The repository is fetched fresh per call, and the boolean result is boxed to satisfy
    // Factory<Boolean>.
    return providesTtpAutoReconnectEnabledFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  public static FeatureFlagModule_ProvidesTtpAutoReconnectEnabledFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesTtpAutoReconnectEnabledFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  public static boolean providesTtpAutoReconnectEnabledFeatureFlag(FeatureFlagModule instance,
      FeatureFlagsRepository featureFlagsRepository) {
    // The module computes the flag from the repository; the primitive return means no null check
    // is applied here.
    return instance.providesTtpAutoReconnectEnabledFeatureFlag(featureFlagsRepository);
  }
}

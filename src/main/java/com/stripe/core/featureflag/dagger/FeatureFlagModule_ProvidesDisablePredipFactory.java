/*
 * Provides the predip-disable flag as a Boolean for Dagger. The stored FeatureFlagModule computes
 * it from the ReaderFeatureFlags that the provider returns on each get(). Nothing is cached, so
 * each injection asks the module again.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesDisablePredipFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<ReaderFeatureFlags> readerFeatureFlagsProvider;

  public FeatureFlagModule_ProvidesDisablePredipFactory(FeatureFlagModule module,
      Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    this.module = module;
    this.readerFeatureFlagsProvider = readerFeatureFlagsProvider;
  }

  @Override
  public Boolean get() {
    // The ReaderFeatureFlags provider is queried before the module runs, and the boolean result is
    // boxed for Factory<Boolean>.
    return providesDisablePredip(module, readerFeatureFlagsProvider.get());
  }

  public static FeatureFlagModule_ProvidesDisablePredipFactory create(FeatureFlagModule module,
      Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    return new FeatureFlagModule_ProvidesDisablePredipFactory(module, readerFeatureFlagsProvider);
  }

  public static boolean providesDisablePredip(FeatureFlagModule instance,
      ReaderFeatureFlags readerFeatureFlags) {
    // The result is returned as a primitive, so no null check applies.
    return instance.providesDisablePredip(readerFeatureFlags);
  }
}

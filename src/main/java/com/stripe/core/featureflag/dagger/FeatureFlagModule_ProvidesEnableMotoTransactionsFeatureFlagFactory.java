/*
 * Provides a Boolean flag for MOTO transactions. On each get() the factory fetches
 * ReaderFeatureFlags from its provider and has the stored FeatureFlagModule derive the value. No
 * result is kept between calls.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesEnableMotoTransactionsFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<ReaderFeatureFlags> readerFeatureFlagsProvider;

  public FeatureFlagModule_ProvidesEnableMotoTransactionsFeatureFlagFactory(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    this.module = module;
    this.readerFeatureFlagsProvider = readerFeatureFlagsProvider;
  }

  @Override
  public Boolean get() {
    // The reader flags are fetched per call before the module runs, and the boolean is boxed into
    // a Boolean.
    return providesEnableMotoTransactionsFeatureFlag(module, readerFeatureFlagsProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableMotoTransactionsFeatureFlagFactory create(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    return new FeatureFlagModule_ProvidesEnableMotoTransactionsFeatureFlagFactory(module, readerFeatureFlagsProvider);
  }

  public static boolean providesEnableMotoTransactionsFeatureFlag(FeatureFlagModule instance,
      ReaderFeatureFlags readerFeatureFlags) {
    // A primitive comes back, so there is no null check here, unlike the object-returning
    // factories.
    return instance.providesEnableMotoTransactionsFeatureFlag(readerFeatureFlags);
  }
}

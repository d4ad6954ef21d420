/*
 * Provides a Boolean flag enabling KTLV in payment collection. On each get() the factory reads
 * ReaderFeatureFlags from its provider and has the stored FeatureFlagModule derive the value.
 * Nothing is cached here.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesEnableKtlvInPaymentCollectionFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<ReaderFeatureFlags> readerFeatureFlagsProvider;

  public FeatureFlagModule_ProvidesEnableKtlvInPaymentCollectionFeatureFlagFactory(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    this.module = module;
    this.readerFeatureFlagsProvider = readerFeatureFlagsProvider;
  }

  @Override
  public Boolean get() {
    // ReaderFeatureFlags are fetched each time, and the module's boolean is boxed to match
    // Factory<Boolean>.
    return providesEnableKtlvInPaymentCollectionFeatureFlag(module, readerFeatureFlagsProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableKtlvInPaymentCollectionFeatureFlagFactory create(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    return new FeatureFlagModule_ProvidesEnableKtlvInPaymentCollectionFeatureFlagFactory(module, readerFeatureFlagsProvider);
  }

  public static boolean providesEnableKtlvInPaymentCollectionFeatureFlag(FeatureFlagModule instance,
      ReaderFeatureFlags readerFeatureFlags) {
    // The module computes the flag; a primitive result needs no null check here.
    return instance.providesEnableKtlvInPaymentCollectionFeatureFlag(readerFeatureFlags);
  }
}

/*
 * Provides a Boolean flag for KTLV discrepancy reporting in payment collection. Each get() takes
 * ReaderFeatureFlags from its provider and passes them to the stored FeatureFlagModule through the
 * static helper. The module decides the value, and this factory keeps no copy between calls.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<ReaderFeatureFlags> readerFeatureFlagsProvider;

  public FeatureFlagModule_ProvidesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlagFactory(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    this.module = module;
    this.readerFeatureFlagsProvider = readerFeatureFlagsProvider;
  }

  @Override
  public Boolean get() {
    // The flags object is obtained fresh on every call before the module is asked, and the
    // primitive answer is boxed into a Boolean.
    return providesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlag(module, readerFeatureFlagsProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlagFactory create(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    return new FeatureFlagModule_ProvidesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlagFactory(module, readerFeatureFlagsProvider);
  }

  public static boolean providesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlag(
      FeatureFlagModule instance, ReaderFeatureFlags readerFeatureFlags) {
    // A primitive boolean comes back, so there is no null check of the kind applied to the
    // object-returning factories.
    return instance.providesEnableKtlvDiscrepancyReportingInPaymentCollectionFeatureFlag(readerFeatureFlags);
  }
}

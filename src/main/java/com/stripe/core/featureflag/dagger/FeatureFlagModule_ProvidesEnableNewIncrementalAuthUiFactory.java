/*
 * Provides a Boolean that switches on the new incremental-auth UI. Each get() reads
 * ReaderFeatureFlags from its provider, and the stored FeatureFlagModule maps them to the value.
 * Nothing is cached, so each injection recomputes it.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesEnableNewIncrementalAuthUiFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<ReaderFeatureFlags> readerFeatureFlagsProvider;

  public FeatureFlagModule_ProvidesEnableNewIncrementalAuthUiFactory(FeatureFlagModule module,
      Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    this.module = module;
    this.readerFeatureFlagsProvider = readerFeatureFlagsProvider;
  }

  @Override
  public Boolean get() {
    // ReaderFeatureFlags are fetched before the module is asked, and the primitive answer is boxed
    // for Factory<Boolean>.
    return providesEnableNewIncrementalAuthUi(module, readerFeatureFlagsProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableNewIncrementalAuthUiFactory create(
      FeatureFlagModule module, Provider<ReaderFeatureFlags> readerFeatureFlagsProvider) {
    return new FeatureFlagModule_ProvidesEnableNewIncrementalAuthUiFactory(module, readerFeatureFlagsProvider);
  }

  public static boolean providesEnableNewIncrementalAuthUi(FeatureFlagModule instance,
      ReaderFeatureFlags readerFeatureFlags) {
    // The module decides the value; a primitive boolean result needs no null check here.
    return instance.providesEnableNewIncrementalAuthUi(readerFeatureFlags);
  }
}

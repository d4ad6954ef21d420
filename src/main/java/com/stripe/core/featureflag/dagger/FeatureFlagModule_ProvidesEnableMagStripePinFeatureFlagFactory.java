/*
 * Provides a Boolean flag for magnetic-stripe PIN entry. Each get() pulls a FeatureFlagsRepository
 * from its provider, and the stored FeatureFlagModule decides the value from it. Because nothing
 * is cached, each injection queries the module again.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory(FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The repository is obtained before the module is called, and the primitive result is boxed
    // for Factory<Boolean>.
    return providesEnableMagStripePinFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  public static boolean providesEnableMagStripePinFeatureFlag(FeatureFlagModule instance,
      FeatureFlagsRepository featureFlagsRepository) {
    // The decision lives in the module; this helper only forwards the repository and returns a
    // primitive, so no null check applies.
    return instance.providesEnableMagStripePinFeatureFlag(featureFlagsRepository);
  }
}

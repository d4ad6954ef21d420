/*
 * Provides a Boolean feature flag for application selection in quick chip. On each get() the
 * factory fetches the FeatureFlagsRepository from its provider and passes it, together with the
 * stored FeatureFlagModule, to the static helper. The helper delegates the decision to the module.
 * No value is cached in this factory, so every injection asks the module again.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The repository is fetched fresh for this call, and the primitive boolean from the helper is
    // boxed into a Boolean to satisfy Factory<Boolean>.
    return providesApplicationSelectionInQuickChipEnabledFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  public static FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  public static boolean providesApplicationSelectionInQuickChipEnabledFeatureFlag(
      FeatureFlagModule instance, FeatureFlagsRepository featureFlagsRepository) {
    // No null check wraps this call, unlike the object-returning factories, because the result
    // here is a primitive boolean.
    return instance.providesApplicationSelectionInQuickChipEnabledFeatureFlag(featureFlagsRepository);
  }
}

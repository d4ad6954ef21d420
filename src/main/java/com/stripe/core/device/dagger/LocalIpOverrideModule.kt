/*
 * Supplies the Dagger binding that makes the feature-flag-based provider the implementation of
 * LocalIpOverrideCapabilityProvider.
 */
package com.stripe.core.device.dagger

import com.stripe.core.device.LocalIpOverrideCapabilityProvider
import com.stripe.core.device.ReleaseLocalIpOverrideCapabilityProvider
import com.stripe.jvmcore.featureflag.FeatureFlagsRepository
import dagger.Module
import dagger.Provides

@Module
object LocalIpOverrideModule {
    /**
     * With no scope annotation, Dagger builds a new provider for each injection, each wrapping the
     * injected repository.
     */
    @Provides
    fun provideLocalIpOverrideCapabilityProvider(
        featureFlagsRepository: FeatureFlagsRepository
    ): LocalIpOverrideCapabilityProvider {
        return ReleaseLocalIpOverrideCapabilityProvider(featureFlagsRepository)
    }
}

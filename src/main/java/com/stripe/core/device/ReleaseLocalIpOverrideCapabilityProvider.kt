/*
 * Grants the local IP override capability according to a single feature flag.
 */
package com.stripe.core.device

import com.stripe.jvmcore.featureflag.FeatureFlagsRepository

class ReleaseLocalIpOverrideCapabilityProvider(
    private val featureFlagsRepository: FeatureFlagsRepository,
) : LocalIpOverrideCapabilityProvider {
    override fun isLocalIpOverrideEnabled(): Boolean {
        // Flags are read again on every call rather than cached in this class.
        val featureFlags = featureFlagsRepository.getFeatureFlags()
        return featureFlags.enable_release_build_to_override_local_ip
    }
}

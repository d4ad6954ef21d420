package com.stripe.core.device

/**
 * Describes what a device is and is not capable of.
 */
interface DeviceCapabilities {
    /**
     * Whether the device needs to do a health check for local DNS resolution.
     */
    fun needsLocalResolutionDnsHealthCheck(): Boolean

    /**
     * In DefaultDeviceCapabilities both of these are true only on Sunmi devices.
     */
    fun shouldNavigateToShopifyLauncher(): Boolean

    fun shouldUseOOBEFlow(): Boolean

    /**
     * Whether the device supports serial connections type discovery/connection.
     */
    fun isSerialConnectionSupported(): Boolean
}

package com.stripe.core.device

/**
 * Abstracts the process for establishing the device's local IP address.
 */
interface LocalIpAddressProvider {
    /**
     * Returns the IP address to be used for local network communication.
     */
    fun getLocalIpAddress(): String?
}

package com.stripe.core.device

/**
 * Manufacturers with dedicated handling; any other manufacturer name falls back to OTHER.
 */
enum class DeviceManufacturer {
    BBPOS,

    /** Used when manufacturer name is not explicitly handled. */
    OTHER
}

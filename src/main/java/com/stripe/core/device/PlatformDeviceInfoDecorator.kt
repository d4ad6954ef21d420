package com.stripe.core.device

import com.stripe.proto.model.common.DeviceInfo

/**
 * Defines how device information is enriched or modified.
 */
interface PlatformDeviceInfoDecorator {
    /**
     * Returns the decorated device information for the given [deviceInfo].
     */
    fun decorate(deviceInfo: DeviceInfo): DeviceInfo?
}

/*
 * Decides what a device can do, from its serial number prefix and from manufacturer checks. The
 * injected constructor passes in the platform serial reader. The primary constructor accepts any
 * serial supplier.
 */
package com.stripe.core.device

import android.os.Build
import com.stripe.core.device.manufacturer.DeviceManufacturer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultDeviceCapabilities(
    private val deviceManufacturer: DeviceManufacturer,
    private val getSerial: () -> String
) : DeviceCapabilities {
    @Suppress("unused")
    @Inject
    constructor(deviceManufacturer: DeviceManufacturer) : this(
        deviceManufacturer = deviceManufacturer,
        getSerial = Companion::getSerial
    )

    companion object {
        internal fun getSerial(): String {
            // From API 26, Build.getSerial is used and needs the phone-state permission or it
            // throws SecurityException; older releases read Build.SERIAL.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Build.getSerial()
            } else {
                @Suppress("DEPRECATION")
                Build.SERIAL
            }
        }

        internal const val GenericWPEModelPrefix = "WSC"
        internal const val GenericWPTModelPrefix = "WTH11"
        internal const val GenericShopifyWhistlerModelPrefix = "WH"
    }

    override fun needsLocalResolutionDnsHealthCheck(): Boolean {
        // The serial is read again on every call. For example, "WSC01" and "WTH11X" give true,
        // while "WTH1" and "WH01" give false.
        val serialNumber = getSerial()

        return (
            serialNumber.startsWith(GenericWPEModelPrefix) ||
                serialNumber.startsWith(GenericWPTModelPrefix)
            )
    }

    /**
     * Shares the Sunmi check with shouldUseOOBEFlow, so both answers always match.
     */
    override fun shouldNavigateToShopifyLauncher(): Boolean {
        return deviceManufacturer.isSunmiDevice()
    }

    override fun shouldUseOOBEFlow(): Boolean {
        return deviceManufacturer.isSunmiDevice()
    }

    /**
     * Only BBPOS devices report serial connection support.
     */
    override fun isSerialConnectionSupported(): Boolean {
        return deviceManufacturer.isBBposDevice()
    }
}

/*
 * Converts the string map reported by a BBPOS reader into a ReaderInfo. Each field is read by a
 * fixed key, and any key that is absent leaves its field null. Only the battery percentage and the
 * PIN KSN are transformed, and the serial number comes from the caller instead of the map.
 */
package com.stripe.core.bbpos

import com.stripe.core.hardware.status.ReaderInfo

import java.util.Hashtable

class ReaderInfoMaker {
    companion object {
        private const val PIN_KSN = "pinKsn"
        private const val BATTERY_PERCENTAGE = "batteryPercentage"
        /**
         * configVersion is filled from the reader's "terminalSettingVersion" entry.
         */
        private const val CONFIG_VERSION = "terminalSettingVersion"
        private const val DEVICE_SETTING_VERSION = "deviceSettingVersion"
        private const val BOOTLOADER_VERSION = "bootloaderVersion"
        private const val EMV_KEY_PROFILE_ID = "emvKeyProfileID"
        private const val FIRMWARE_VERSION = "firmwareVersion"
        private const val HARDWARE_VERSION = "hardwareVersion"
        private const val MAC_KEY_PROFILE_ID = "macKeyProfileID"
        private const val PIN_KEY_PROFILE_ID = "pinKeyProfileID"
        private const val TRACK_KEY_PROFILE_ID = "trackKeyProfileID"

        fun fromBbposReader(data: Hashtable<String, String>, serial: String? = null): ReaderInfo {
            // toInt throws NumberFormatException if the reader sends a non-numeric battery value.
            val batteryPercentage = data[BATTERY_PERCENTAGE]?.toInt()
            // batteryLevel is the percentage as a fraction, so 85 becomes 0.85f. pinKsn keeps at
            // most the first 6 characters, and shorter values are kept whole. isCharging is always
            // false whatever the map holds.
            return ReaderInfo(
                batteryPercentage = batteryPercentage,
                batteryLevel = batteryPercentage?.let { it / 100f },
                configVersion = data[CONFIG_VERSION],
                deviceSettingVersion = data[DEVICE_SETTING_VERSION],
                bootloaderVersion = data[BOOTLOADER_VERSION],
                emvKeyProfileId = data[EMV_KEY_PROFILE_ID],
                firmwareVersion = data[FIRMWARE_VERSION],
                hardwareVersion = data[HARDWARE_VERSION],
                macKeyProfileId = data[MAC_KEY_PROFILE_ID],
                pinKeyProfileId = data[PIN_KEY_PROFILE_ID],
                pinKsn = data[PIN_KSN]?.let { it.substring(0, Math.min(6, it.length)) },
                serialNumber = serial,
                trackKeyProfileId = data[TRACK_KEY_PROFILE_ID],
                isCharging = false
            )
        }
    }
}

package com.stripe.core.device

import com.stripe.proto.model.common.HardwareModel

/**
 * Represents information about the currently connected reader.
 * The specific implementation depends on the current platform.
 */
interface PlatformDeviceInfo {
  /**
   * DeviceInfoRepository delegates every member here to an injected implementation; all values are
   * non-null.
   */
  val bootloaderVersion: String
  val configVersion: String
  val emvKeyProfileId: String
  val firmwareVersion: String
  val hardwareModel: HardwareModel
  val hardwareVersion: String
  val macKeyProfileId: String
  val mainlandDeviceType: String
  val pinKeyProfileId: String
  val pinKeysetId: String
  val serialNumber: String
  val softwareVersion: String
  val trackKeyProfileId: String
}

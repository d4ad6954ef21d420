package com.stripe.core.device

import javax.inject.Inject
import javax.inject.Singleton

/**
 * A repository for reading reader information.
 */
@Singleton
class DeviceInfoRepository @Inject constructor(
  platformDeviceInfo: PlatformDeviceInfo
) : PlatformDeviceInfo by platformDeviceInfo

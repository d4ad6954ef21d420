/*
 * Models the context of one AIDL request and gives it value equality. equals compares all eight
 * constructor values one by one, and hashCode folds the same values with the multiply-by-31
 * pattern. The two proto values are the exception: hashCode hashes them by calling a class and a
 * no-argument method that it looks up at runtime, with both names built by decodeName from the
 * companion's byte table.
 */
package com.sdk.aidl

import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb

/**
 * Every value is private, so callers see a context only through equals, hashCode and toString;
 * callingPackageName is the only nullable value.
 */
public class AidlRequestContext(
  private val requestId: Long,
  private val sessionToken: String,
  private val localIpAddress: String,
  private val deviceInfo: DeviceInfo,
  private val versionInfo: VersionInfoPb,
  private val parentTraceId: String,
  private val parentId: Long,
  private val callingPackageName: String?,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AidlRequestContext) return false

    if (requestId != other.requestId) return false
    if (sessionToken != other.sessionToken) return false
    if (localIpAddress != other.localIpAddress) return false
    if (deviceInfo != other.deviceInfo) return false
    if (versionInfo != other.versionInfo) return false
    if (parentTraceId != other.parentTraceId) return false
    if (parentId != other.parentId) return false
    if (callingPackageName != other.callingPackageName) return false

    return true
  }

  /**
   * Starting from requestId's hash, each later value multiplies the running result by 31 and adds
   * its own hash; for example, a running 1 followed by a hash of 2 gives 31 * 1 + 2 = 33.
   */
  override fun hashCode(): Int {
    var result = requestId.hashCode()
    result = 31 * result + sessionToken.hashCode()
    result = 31 * result + localIpAddress.hashCode()
    // Class and method are resolved by reflection from encoded names.
    val deviceInfoHash = try {
      val type = Class.forName(
        decodeName((-encodedNames[10]).toByte().toShort(), (-encodedNames[7]).toByte().toInt(), encodedNames[24].toShort()),
      )
      val key = encodedNames[22]
      type.getMethod(decodeName(key.toShort(), (key.toInt() or 0x2e).toByte().toInt(), decodeSeed.toByte().toShort()))
        .invoke(deviceInfo) as Int
    } catch (e: Throwable) {
      // Reflection wraps an error thrown by the invoked method in InvocationTargetException, and
      // rethrowing its cause surfaces that original error; an exception without a cause is
      // rethrown as it is.
      throw e.cause ?: e
    }
    result = 31 * result + deviceInfoHash
    val versionInfoHash = try {
      val type = Class.forName(
        decodeName((-encodedNames[10]).toByte().toShort(), encodedNames[22].toInt(), encodedNames[22].toShort()),
      )
      val key = encodedNames[22]
      type.getMethod(decodeName(key.toShort(), (key.toInt() or 0x2e).toByte().toInt(), decodeSeed.toByte().toShort()))
        .invoke(versionInfo) as Int
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    result = 31 * result + versionInfoHash
    result = 31 * result + parentTraceId.hashCode()
    result = 31 * result + parentId.hashCode()
    // A null package adds 0, so two contexts with null packages still hash alike, just as equals
    // treats them as equal.
    result = 31 * result + (callingPackageName?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "AidlRequestContext(requestId=$requestId, sessionToken=$sessionToken, localIpAddress=$localIpAddress, deviceInfo=$deviceInfo, versionInfo=$versionInfo, parentTraceId=$parentTraceId, parentId=$parentId, callingPackageName=$callingPackageName)"
  }

  private companion object {
    private val encodedNames = byteArrayOf(106, 59, -94, 32, -9, 16, -13, -39, 42, -13, -1, 10, -4, -65, 67, -1, -4, -11,
      5, -13, -57, 64, 0, -5, 3, -7, -67, 61, 0, -13, -1, 5, -64, 51, 10, -4, -2, 0, -3, -66, 20, 31, 15, -15, -8,
      0, -30, 35, -10, 7, 10, -4, -65, 67, -1, -4, -11, 5, -13, -57, 64, 0, -5, 3, -7, -67, 61, 0, -13, -1, 5,
      -64, 51, 10, -4, -2, 0, -3, -66, 38, 13, 11, -1, -12, 4, -3, -39, 35, -10, 7, -33, 16)

    private const val decodeSeed = 35

    /**
     * Writes 43 - lengthKey bytes. The first is 104 - seed * 5, and each later byte adds the table
     * entry at 50 - start, then 51 - start and so on, plus 2. With lengthKey 41, only two bytes
     * are made.
     */
    private fun decodeName(seed: Short, start: Int, lengthKey: Short): String {
      val bytes = encodedNames
      var current = 104 - seed * 5
      var position = 49 - start
      val result = ByteArray(43 - lengthKey)
      val last = 42 - lengthKey
      var index = 0
      if (bytes == null) {
        current = current + position + 2
      }
      while (true) {
        result[index] = current.toByte()
        position++
        if (index == last) {
          return String(result, Charsets.ISO_8859_1)
        }
        val delta = bytes[position]
        index++
        current = current + delta + 2
      }
    }
  }
}

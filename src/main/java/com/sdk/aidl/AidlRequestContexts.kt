/*
 * Turns an RpcRequest plus a caller-supplied package name into an AidlRequestContext. For each
 * value, it looks up the request class and one of its public fields by names that decodeString
 * expands from the private byte table, then reads that field from the request instance. When the
 * device or version field is null, it builds a default proto through a declared constructor whose
 * last two parameters are the Int mask and marker that Kotlin default-argument constructors take.
 * The values then go to the context constructor in its declared order.
 */
package com.sdk.aidl

import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb
import com.stripe.proto.net.rpc.base.RpcRequest
import kotlin.jvm.internal.DefaultConstructorMarker
import okio.ByteString

// Classes and fields are resolved by reflection from encoded names.
public fun createAidlRequestContext(s: String, request: RpcRequest): AidlRequestContext {

 // getLong needs a field of type long, or one that widens to long; otherwise it throws
 // IllegalArgumentException.
 val lfsb_rr: Long = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString(offset.toByte().toInt(), encodedNames[5].toShort(), encodedNames[60]),
  ).getLong(request)
 // The non-null String cast throws when the field is null or holds another type, so a request
 // without this value fails here instead of yielding a context.
 val str_sessionToken: String = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString((encodedNames[105] + 1).toByte().toInt(), 272.toShort(), encodedNames[50]),
  ).get(request) as String
 val str_localIpAddress: String = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString(encodedNames[469].toInt(), 379.toShort(), encodedNames[42]),
  ).get(request) as String
 // Casting to DeviceInfo? lets a null field reach the elvis and its default instance, while a
 // non-null value of another type still throws ClassCastException.
 val clientDeviceInfo = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString(encodedNames[208].toInt(), 165.toShort(), encodedNames[5]),
  ).get(request)
   as DeviceInfo? ?: try {
   // There are eighteen slots, one per parameter type below, and every one stays null except the
   // mask. 65535 has its low 16 bits set, one for each of the 16 parameters before the mask, so
   // each of them takes its default.
   val args = arrayOfNulls<Any>(18)
   args[16] = 65535
   val type = Class.forName(
    decodeString(encodedNames[63].toInt(), (encodedNames[0] + 1).toShort(), encodedNames[16]),
   )
   val types = arrayOf<Class<*>>(
    Class.forName(decodeString(encodedNames[31].toInt(), (encodedNames[31].toInt() or 0x99).toShort(), encodedNames[16])),
    String::class.java,
    Class.forName(
     decodeString(
      (-encodedNames[155]).toByte().toInt(),
      ((-encodedNames[155]).toByte().toInt() or 0xc4).toShort(),
      encodedNames[16],
     ),
    ),
    Class.forName(decodeString(encodedNames[17].toInt(), 435.toShort(), encodedNames[16])),
    String::class.java,
    String::class.java,
    String::class.java,
    String::class.java,
    Class.forName(decodeString(encodedNames[16].toInt(), (encodedNames[16].toInt() or 0x16c).toShort(), encodedNames[16])),
    String::class.java,
    String::class.java,
    String::class.java,
    String::class.java,
    String::class.java,
    Class.forName(decodeString(encodedNames[50].toInt(), encodedNames[16].toShort(), encodedNames[16].toShort().toByte())),
    ByteString::class.java,
    Int::class.java,
    DefaultConstructorMarker::class.java,
   )
   // The type array must match a declared constructor exactly, or getDeclaredConstructor throws
   // NoSuchMethodException.
   type.getDeclaredConstructor(*types).newInstance(*args) as DeviceInfo
  } catch (e: Throwable) {
   // This unwraps InvocationTargetException, so an error raised inside the constructor propagates
   // as its own type.
   throw e.cause ?: e
  }

 val clientVersionInfo = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString((encodedNames[208] - 1).toByte().toInt(), 390.toShort(), (-encodedNames[266]).toByte()),
  ).get(request)
   as VersionInfoPb? ?: try {
   // Slot 2 is a primitive Int parameter, and newInstance rejects null for primitives, so it gets
   // 0. Slot 4 is the mask, and 15 sets one bit for each of the four parameters before it.
   val args = arrayOfNulls<Any>(6)
   args[4] = 15
   args[2] = 0
   val type = Class.forName(
    decodeString((-encodedNames[155]).toByte().toInt(), encodedNames[208].toShort(), encodedNames[16]),
   )
   val types = arrayOf<Class<*>>(
    Class.forName(decodeString(encodedNames[16].toInt(), (encodedNames[16].toInt() or 0x104).toShort(), encodedNames[16])),
    String::class.java,
    Int::class.java,
    ByteString::class.java,
    Int::class.java,
    DefaultConstructorMarker::class.java,
   )
   type.getDeclaredConstructor(*types).newInstance(*args) as VersionInfoPb
  } catch (e: Throwable) {
   throw e.cause ?: e
  }

 val str_parentTraceId: String = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString(encodedNames[157].toInt(), (offset shl 1).toShort(), encodedNames[56]),
  ).get(request) as String
 // The parent id is read the same way as the request id, so it must also be a long field or widen
 // to one.
 val lfsb_parentId: Long = Class.forName(
  decodeString(encodedNames[63].toInt(), (offset or 0x103).toShort(), encodedNames[16]),
  ).getField(
  decodeString(
   (-encodedNames[1]).toByte().toInt(),
   ((-encodedNames[1]).toByte().toInt() shl 1).toShort(),
   encodedNames[56],
  ),
  ).getLong(request)

 // s becomes callingPackageName and is the only value not taken from the request.
 return AidlRequestContext(
  lfsb_rr,
  str_sessionToken,
  str_localIpAddress,
  clientDeviceInfo,
  clientVersionInfo,
  str_parentTraceId,
  lfsb_parentId,
  s,
 )
}
/**
 * offset feeds the decodeString arguments through or and shl. For example, offset or 0x103 is 52 |
 * 259 = 311, which gives a starting index of 438 - 311 = 127, and offset shl 1 is 104.
 */
private const val offset=52
private val encodedNames=byteArrayOf(81,-45,-6,-58,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,22,50,3,-1,0,-3,1,22,-8,9,2,-30,37,-8,4,10,-14,16,4,-7,9,2,-12,13,8,-5,12,6,-9,1,14,-10,13,10,-14,5,6,3,17,-10,17,3,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,30,40,9,-12,16,-1,-6,18,-46,47,2,3,-6,1,20,-8,9,2,-24,31,9,0,-12,5,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,67,-6,18,-67,71,1,-10,-50,55,2,21,-11,-52,39,33,-10,-14,22,15,7,-13,17,4,-11,17,3,-7,9,2,-12,24,-2,-1,-3,12,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,43,18,16,4,-7,9,2,-34,40,-5,12,-28,21,-59,34,44,0,-1,12,9,-29,40,-6,-8,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,29,28,20,-11,22,-19,20,-10,-21,37,-8,4,10,4,20,-10,-3,5,-3,13,8,-5,12,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,25,36,20,-10,-3,5,-25,40,-5,12,-72,35,36,20,-10,-3,5,-31,44,-8,21,3,-12,20,-10,12,9,-18,24,1,-14,5,5,-3,13,-2,-12,20,-10,12,9,-18,13,-2,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,25,36,20,-10,-3,5,-25,40,-5,12,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,43,18,16,4,-7,9,2,-34,40,-5,12,-28,21,-2,15,1,-60,72,4,1,-6,10,-8,-52,69,5,0,8,-2,-62,66,5,-8,4,10,-59,56,15,1,3,5,2,-61,33,38,-9,1,22,-8,9,2)
/**
 * Builds 54 - position bytes. The first is least + 99, and each later byte adds the table entry at
 * 439 - negativeShift, then the one after it and so on, minus 3. position must stay below 54,
 * because at 54 the empty array makes the first write throw and above 54 the array size is
 * negative.
 */
private fun decodeString(position:Int,negativeShift: Short, least: Byte):String {
 var index = 438 - negativeShift
 val bytes = encodedNames
 var current = least + 99
 val size = 54 - position
 val result = ByteArray(size)
 var count = 0
 if (bytes == null) {
  current = current + index - 3
 }
 while (true) {
  index++
  val next = count + 1
  result[count] = current.toByte()
  // Because the check runs after the write, exactly size bytes are written and no entry is read
  // past the last one.
  if (next == size) {
   return String(result, Charsets.ISO_8859_1)
  }
  val delta = bytes[index]
  count = next
  current = current + delta - 3
 }
}

/*
 * Converts RestLocation objects to and from JSON with Moshi, passing each property to a child
 * adapter that is resolved once in the constructor. fromJson matches names by index against
 * options and uses a bitmask to record which defaulted properties appeared. If all of them
 * appeared it calls the constructor directly; otherwise it uses a default-aware constructor found
 * by reflection and cached in constructorRef.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("SpellCheckingInspection", "ReplaceNotNullAssertionWithElvisReturn")
internal class RestLocationJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<RestLocation>() {
  /**
   * selectName returns the index of a name in this list, so the order here must match the branch
   * numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "address", "displayName",
      "livemode", "metadata")

  /**
   * Non-null adapter, because id is the only property whose type is not nullable.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableRestAddressAdapter: JsonAdapter<RestAddress?> =
      moshi.adapter(RestAddress::class.java, emptySet(), "address")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayName")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "livemode")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      emptySet(), "metadata")

  @Volatile
  private var constructorRef: Constructor<RestLocation>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RestLocation").append(')') }

  override fun fromJson(reader: JsonReader): RestLocation {
    reader.beginObject()
    var id: String? = null
    var address: RestAddress? = null
    var displayName: String? = null
    var livemode: Boolean? = null
    var metadata: Map<String, String>? = null
    // Starts with all bits set. Each defaulted property that is read clears its own bit: address
    // clears bit 1, displayName bit 2, livemode bit 3 and metadata bit 4. id has no bit.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for id throws here; an id that is absent is caught after the loop by
          // missingProperty.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          address = nullableRestAddressAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          livemode = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          metadata = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, which means all four defaulted properties
    // appeared, even if their values were null. Example: JSON with only id and address leaves
    // mask0 at 0xfffffffd, so the reflective branch runs.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RestLocation(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          address = address,
          displayName = displayName,
          livemode = livemode,
          metadata = metadata
      )
    } else {
      // We have to use the constructor reflectively because there is at least one argument with a
      // default that uses a DefaultConstructorMarker.
      val localConstructor = constructorRef ?:
          RestLocation::class.java.getDeclaredConstructor(String::class.java, RestAddress::class.java,
          String::class.java, Boolean::class.javaObjectType, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // Bits still set in mask0 tell this constructor which parameters take their declared
      // defaults instead of the nulls passed in; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          address,
          displayName,
          livemode,
          metadata,
          mask0,
          null
      )
    }
  }

  /**
   * Writes the five names in options order. A null object throws instead of being written as JSON
   * null, so callers that need nulls wrap the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: RestLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("address")
    nullableRestAddressAdapter.toJson(writer, value_.address)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("livemode")
    nullableBooleanAdapter.toJson(writer, value_.livemode)
    writer.name("metadata")
    nullableMapOfStringStringAdapter.toJson(writer, value_.metadata)
    writer.endObject()
  }
}

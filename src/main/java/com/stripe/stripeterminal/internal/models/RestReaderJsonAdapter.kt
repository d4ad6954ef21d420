/*
 * Converts RestReader objects to and from JSON with Moshi. All ten properties are nullable and
 * have no defaults, so fromJson collects whatever names appear, leaves the rest null and always
 * calls the constructor directly. Plain strings share one child adapter, while livemode uses a
 * separate adapter that is looked up with the StringToBoolean qualifier.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("SpellCheckingInspection", "ReplaceNotNullAssertionWithElvisReturn")
internal class RestReaderJsonAdapter constructor(
  moshi: Moshi
) : JsonAdapter<RestReader>() {
  /**
   * These indices are the branch numbers in fromJson, so the two must stay in the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "baseUrl", "deviceSwVersion",
      "deviceType", "ipAddress", "label", "livemode", "location", "serialNumber", "status")

  /**
   * Shared by all eight plain String properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * The qualifier is read back from this field by its name through reflection, so Moshi returns
   * the adapter for String qualified by StringToBoolean. Renaming the field without updating the
   * string breaks this lookup.
   */
  @field:StringToBoolean
  private val nullableStringAtStringToBooleanAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      Types.getFieldJsonQualifierAnnotations(javaClass,
      "nullableStringAtStringToBooleanAdapter"), "livemode")

  private val nullableExpandableLocationAdapter: JsonAdapter<ExpandableLocation?> =
      moshi.adapter(ExpandableLocation::class.java, emptySet(), "location")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RestReader").append(')') }

  /**
   * A missing key and an explicit JSON null both leave the property null, so no field is required
   * in the input.
   */
  override fun fromJson(reader: JsonReader): RestReader {
    reader.beginObject()
    var id: String? = null
    var baseUrl: String? = null
    var deviceSwVersion: String? = null
    var deviceType: String? = null
    var ipAddress: String? = null
    var label: String? = null
    var livemode: String? = null
    var location: ExpandableLocation? = null
    var serialNumber: String? = null
    var status: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next name.
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          baseUrl = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          deviceSwVersion = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          deviceType = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          ipAddress = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          label = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          livemode = nullableStringAtStringToBooleanAdapter.fromJson(reader)
        }
        7 -> {
          location = nullableExpandableLocationAdapter.fromJson(reader)
        }
        8 -> {
          serialNumber = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          status = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return RestReader(
        id = id,
        baseUrl = baseUrl,
        deviceSwVersion = deviceSwVersion,
        deviceType = deviceType,
        ipAddress = ipAddress,
        label = label,
        livemode = livemode,
        location = location,
        serialNumber = serialNumber,
        status = status
    )
  }

  /**
   * Writes all ten names in options order, with livemode passed through the qualified adapter so
   * its String is written in that adapter's form. A null object throws rather than being written
   * as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: RestReader?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("baseUrl")
    nullableStringAdapter.toJson(writer, value_.baseUrl)
    writer.name("deviceSwVersion")
    nullableStringAdapter.toJson(writer, value_.deviceSwVersion)
    writer.name("deviceType")
    nullableStringAdapter.toJson(writer, value_.deviceType)
    writer.name("ipAddress")
    nullableStringAdapter.toJson(writer, value_.ipAddress)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("livemode")
    nullableStringAtStringToBooleanAdapter.toJson(writer, value_.livemode)
    writer.name("location")
    nullableExpandableLocationAdapter.toJson(writer, value_.location)
    writer.name("serialNumber")
    nullableStringAdapter.toJson(writer, value_.serialNumber)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}

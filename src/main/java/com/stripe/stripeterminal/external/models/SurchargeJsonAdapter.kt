/*
 * Converts Surcharge to and from a JSON object with the required keys maximumAmount and status,
 * using Long and String adapters from the supplied Moshi instance. fromJson builds the object
 * directly because neither parameter has a default, and toJson writes both keys in a fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @suppress
 */
public class SurchargeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Surcharge>() {
  private val options: JsonReader.Options = JsonReader.Options.of("maximumAmount", "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "maximumAmount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Surcharge").append(')') }

  public override fun fromJson(reader: JsonReader): Surcharge? {
    var maximumAmount: Long? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known name or -1; unknown names and their values are
      // skipped rather than rejected.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null throws here, and a missing key throws when the object is built, so
        // {"status":"x"} fails on maximumAmount.
        0 -> maximumAmount = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("maximumAmount", "maximumAmount", reader)
        1 -> status = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("status", "status", reader)
      }
    }
    reader.endObject()
    return Surcharge(
        maximumAmount = maximumAmount ?: throw Util.missingProperty("maximumAmount",
            "maximumAmount", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; wrapping this adapter with nullSafe()
   * handles nulls before this call.
   */
  public override fun toJson(writer: JsonWriter, value_: Surcharge?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maximumAmount")
    longAdapter.toJson(writer, value_.maximumAmount)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}

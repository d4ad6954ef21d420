/*
 * Converts Wallet to and from a JSON object whose single required key, type, is read and written
 * through a String adapter from the supplied Moshi instance; other keys are skipped on read.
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
public class WalletJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Wallet>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Wallet").append(')') }

  public override fun fromJson(reader: JsonReader): Wallet? {
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for type throws here, and a missing type throws when the Wallet is
        // built after endObject.
        0 -> type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
      }
    }
    reader.endObject()
    return Wallet(
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  /**
   * Nulls are rejected here; nullSafe() is the way to write nullable values.
   */
  public override fun toJson(writer: JsonWriter, value_: Wallet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}

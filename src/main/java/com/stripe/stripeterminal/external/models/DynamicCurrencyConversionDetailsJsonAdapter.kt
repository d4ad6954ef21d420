/*
 * Converts DynamicCurrencyConversionDetails to and from a JSON object with Moshi. One
 * JsonReader.Options table maps each known key to a slot in fromJson, and toJson writes the same
 * eight keys back in the same order. The field adapters are resolved once from the Moshi instance
 * at construction and are shared by both directions. Only status and fxAsOf are required: a
 * missing key or an explicit null for either fails the read, while the other six fields may be
 * absent or null and then stay null.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class DynamicCurrencyConversionDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DynamicCurrencyConversionDetails>() {
  /**
   * Order matters because selectName returns a key's position in this list and fromJson's when
   * branches depend on those positions, so "status" is 0 and "fxAsOf" is 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "originalAmount",
      "transactionFxRate", "transactionMarkupPercent", "cardholderRate", "referenceFxRate",
      "referenceMarkupPercent", "fxAsOf")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  /**
   * Uses the boxed Long type, so a JSON null for originalAmount reads back as null instead of
   * failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "originalAmount")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "transactionFxRate")

  /**
   * Primitive float adapter for the required fxAsOf; the caller turns any null it yields into an
   * error.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      emptySet(), "fxAsOf")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("DynamicCurrencyConversionDetails").append(')') }

  override fun fromJson(reader: JsonReader): DynamicCurrencyConversionDetails {
    var status: String? = null
    var originalAmount: Long? = null
    var transactionFxRate: Float? = null
    var transactionMarkupPercent: Float? = null
    var cardholderRate: Float? = null
    var referenceFxRate: Float? = null
    var referenceMarkupPercent: Float? = null
    var fxAsOf: Float? = null
    // Each slot stays null until its key is read, and a key that appears twice keeps its last
    // value.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        1 -> originalAmount = nullableLongAdapter.fromJson(reader)
        2 -> transactionFxRate = nullableFloatAdapter.fromJson(reader)
        3 -> transactionMarkupPercent = nullableFloatAdapter.fromJson(reader)
        4 -> cardholderRate = nullableFloatAdapter.fromJson(reader)
        5 -> referenceFxRate = nullableFloatAdapter.fromJson(reader)
        6 -> referenceMarkupPercent = nullableFloatAdapter.fromJson(reader)
        // An explicit null for a required field fails right here, at that key, naming the field
        // and the reader's path, before any later keys are read.
        7 -> fxAsOf = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fxAsOf", "fxAsOf",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is consumed together with its whole value, nested or not, so extra
          // fields don't stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared is reported only here, after the whole object is
    // consumed, as a missing property rather than an unexpected null.
    return DynamicCurrencyConversionDetails(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        originalAmount = originalAmount,
        transactionFxRate = transactionFxRate,
        transactionMarkupPercent = transactionMarkupPercent,
        cardholderRate = cardholderRate,
        referenceFxRate = referenceFxRate,
        referenceMarkupPercent = referenceMarkupPercent,
        fxAsOf = fxAsOf ?: throw Util.missingProperty("fxAsOf", "fxAsOf", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DynamicCurrencyConversionDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("originalAmount")
    // A null here is passed to the writer as a null, which Moshi's JsonWriter drops together with
    // its name unless serializeNulls is enabled.
    nullableLongAdapter.toJson(writer, value_.originalAmount)
    writer.name("transactionFxRate")
    nullableFloatAdapter.toJson(writer, value_.transactionFxRate)
    writer.name("transactionMarkupPercent")
    nullableFloatAdapter.toJson(writer, value_.transactionMarkupPercent)
    writer.name("cardholderRate")
    nullableFloatAdapter.toJson(writer, value_.cardholderRate)
    writer.name("referenceFxRate")
    nullableFloatAdapter.toJson(writer, value_.referenceFxRate)
    writer.name("referenceMarkupPercent")
    nullableFloatAdapter.toJson(writer, value_.referenceMarkupPercent)
    writer.name("fxAsOf")
    floatAdapter.toJson(writer, value_.fxAsOf)
    writer.endObject()
  }
}

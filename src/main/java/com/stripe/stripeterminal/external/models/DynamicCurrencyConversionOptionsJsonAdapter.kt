/*
 * Reads and writes DynamicCurrencyConversionOptions as a JSON object through Moshi. fromJson walks
 * the object's keys and matches each one by position against the options table. It decodes each
 * value with one of four adapters that are built once from the Moshi instance. Only after
 * endObject does it check that every required field arrived, and then it calls the constructor.
 * Six fields are required (amount, currency, transactionFxRate, transactionMarkupPercent,
 * cardholderRate and fxAsOf); only referenceFxRate and referenceMarkupPercent may be null or
 * absent, and toJson emits all eight keys in table order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class DynamicCurrencyConversionOptionsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DynamicCurrencyConversionOptions>() {
  /**
   * The when branches in fromJson rely on these positions, so reordering this list without
   * renumbering them sends values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency",
      "transactionFxRate", "transactionMarkupPercent", "cardholderRate", "referenceFxRate",
      "referenceMarkupPercent", "fxAsOf")

  /**
   * Primitive long adapter, because amount has no nullable form in this adapter.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  /**
   * Shared by transactionFxRate, transactionMarkupPercent, cardholderRate and fxAsOf, and each of
   * them rejects null.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      emptySet(), "transactionFxRate")

  /**
   * Boxed float adapter, so a JSON null leaves referenceFxRate or referenceMarkupPercent null.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "referenceFxRate")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("DynamicCurrencyConversionOptions").append(')') }

  override fun fromJson(reader: JsonReader): DynamicCurrencyConversionOptions {
    // Every slot starts null, so after the loop null means the key was never seen, because
    // explicit nulls for required fields are already rejected inside the loop.
    var amount: Long? = null
    var currency: String? = null
    var transactionFxRate: Float? = null
    var transactionMarkupPercent: Float? = null
    var cardholderRate: Float? = null
    var referenceFxRate: Float? = null
    var referenceMarkupPercent: Float? = null
    var fxAsOf: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> amount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
            reader)
        1 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        2 -> transactionFxRate = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "transactionFxRate", "transactionFxRate", reader)
        // For example, {"transactionMarkupPercent": null} fails at this key even when every other
        // field is valid.
        3 -> transactionMarkupPercent = floatAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("transactionMarkupPercent", "transactionMarkupPercent", reader)
        4 -> cardholderRate = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "cardholderRate", "cardholderRate", reader)
        5 -> referenceFxRate = nullableFloatAdapter.fromJson(reader)
        6 -> referenceMarkupPercent = nullableFloatAdapter.fromJson(reader)
        7 -> fxAsOf = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fxAsOf", "fxAsOf",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is skipped along with its entire value so that the loop stays aligned
          // on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-field checks run in parameter order, so when both amount and currency are absent
    // the error names amount.
    return DynamicCurrencyConversionOptions(
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
        transactionFxRate = transactionFxRate ?: throw Util.missingProperty("transactionFxRate",
            "transactionFxRate", reader),
        transactionMarkupPercent = transactionMarkupPercent ?:
            throw Util.missingProperty("transactionMarkupPercent", "transactionMarkupPercent",
            reader),
        cardholderRate = cardholderRate ?: throw Util.missingProperty("cardholderRate",
            "cardholderRate", reader),
        referenceFxRate = referenceFxRate,
        referenceMarkupPercent = referenceMarkupPercent,
        fxAsOf = fxAsOf ?: throw Util.missingProperty("fxAsOf", "fxAsOf", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DynamicCurrencyConversionOptions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount")
    longAdapter.toJson(writer, value_.amount)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("transactionFxRate")
    floatAdapter.toJson(writer, value_.transactionFxRate)
    writer.name("transactionMarkupPercent")
    floatAdapter.toJson(writer, value_.transactionMarkupPercent)
    writer.name("cardholderRate")
    floatAdapter.toJson(writer, value_.cardholderRate)
    writer.name("referenceFxRate")
    // A null reference field is handed to the writer as null, and whether its name then appears
    // depends on the writer's serializeNulls setting.
    nullableFloatAdapter.toJson(writer, value_.referenceFxRate)
    writer.name("referenceMarkupPercent")
    nullableFloatAdapter.toJson(writer, value_.referenceMarkupPercent)
    writer.name("fxAsOf")
    floatAdapter.toJson(writer, value_.fxAsOf)
    writer.endObject()
  }
}

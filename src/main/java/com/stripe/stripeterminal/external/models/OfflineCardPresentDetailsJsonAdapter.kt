/*
 * Converts OfflineCardPresentDetails to and from a JSON object with Moshi, reading and writing
 * eight fields through adapters for nullable strings, primitive ints, nullable ReceiptDetails and
 * a list of strings. fromJson fills local variables as keys arrive in any order and clears one
 * mask bit for each field read. After the object ends, it calls the plain constructor when every
 * field was present, or otherwise the cached defaults constructor, so that absent fields take
 * their declared defaults. toJson writes all eight fields in a fixed order, and the receipt
 * details travel under the key receipt, not receiptDetails, in both directions.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OfflineCardPresentDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OfflineCardPresentDetails>() {
  /**
   * Positions 0 to 7 are the selectName results in fromJson and also the mask bit each field
   * clears; index 6, receipt, fills receiptDetails.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("brand", "expMonth", "expYear",
      "last4", "readMethod", "cardholderName", "receipt", "preferredLocales")


  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "brand")


  /**
   * Shared by expMonth and expYear, and obtained for the primitive int type.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "expMonth")


  private val nullableReceiptDetailsAdapter: JsonAdapter<ReceiptDetails?> =
      moshi.adapter<ReceiptDetails?>(ReceiptDetails::class.java, emptySet(), "receiptDetails")


  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "preferredLocales")



  @Volatile
  private var constructorRef: Constructor<OfflineCardPresentDetails>? = null

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("OfflineCardPresentDetails").append(')')
  }

  override fun fromJson(reader: JsonReader): OfflineCardPresentDetails {
    var brand: String? = null
    // The 0 is only a placeholder; if the key is absent, the mask bit stays set and the
    // constructor uses the declared default instead.
    var expMonth: Int? = 0
    var expYear: Int? = 0
    var last4: String? = null
    var readMethod: String? = null
    var cardholderName: String? = null
    var receiptDetails: ReceiptDetails? = null
    var preferredLocales: List<String>? = null
    // All eight parameters have defaults, so bits 0 to 7 (0x01 to 0x80) each mark one field that
    // has not yet been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // A JSON null is accepted and still clears bit 0, so an explicit null replaces any
          // default for brand.
          brand = this.nullableStringAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // A JSON null for a primitive int field throws instead of being stored.
          expMonth = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expMonth",
              "expMonth", reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          expYear = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expYear",
              "expYear", reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          last4 = this.nullableStringAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          readMethod = this.nullableStringAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          cardholderName = this.nullableStringAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          receiptDetails = this.nullableReceiptDetailsAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          // The list itself may not be null: a JSON null throws, while an absent key leaves bit 7
          // set so the default is used.
          preferredLocales = this.listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("preferredLocales", "preferredLocales", reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000080.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF00 has the low eight bits cleared, meaning every field was present. For example, an
    // object with only brand and last4 leaves -1 & ~0x01 & ~0x08 = 0xFFFFFFF6, which takes the
    // reflective path.
    return if (mask0 == 0xFFFFFF00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OfflineCardPresentDetails(
        brand = brand,
        expMonth = expMonth!!,
        expYear = expYear!!,
        last4 = last4,
        readMethod = readMethod,
        cardholderName = cardholderName,
        receiptDetails = receiptDetails,
        preferredLocales = preferredLocales!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OfflineCardPresentDetails> =
          this.constructorRef ?: OfflineCardPresentDetails::class.java.getDeclaredConstructor(
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, ReceiptDetails::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the parameter types looked up above: the eight fields, then the mask,
      // then null for the marker parameter.
      localConstructor.newInstance(
        brand,
        expMonth,
        expYear,
        last4,
        readMethod,
        cardholderName,
        receiptDetails,
        preferredLocales,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: OfflineCardPresentDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("brand")
    this.nullableStringAdapter.toJson(writer, value_.brand)

    writer.name("expMonth")
    this.intAdapter.toJson(writer, value_.expMonth)

    writer.name("expYear")
    this.intAdapter.toJson(writer, value_.expYear)

    writer.name("last4")
    this.nullableStringAdapter.toJson(writer, value_.last4)

    writer.name("readMethod")
    this.nullableStringAdapter.toJson(writer, value_.readMethod)

    writer.name("cardholderName")
    this.nullableStringAdapter.toJson(writer, value_.cardholderName)

    // Written as receipt to match the key that fromJson reads.
    writer.name("receipt")
    this.nullableReceiptDetailsAdapter.toJson(writer, value_.receiptDetails)

    writer.name("preferredLocales")
    this.listOfStringAdapter.toJson(writer, value_.preferredLocales)

    writer.endObject()
  }
}

/*
 * Converts OfflineDetails to and from a JSON object with Moshi, handling the nested card-present
 * and amount details through their own adapters. fromJson reads five keys in any order and tracks
 * in a bit mask which of the four defaulted fields were seen. It requires storedAt, throwing when
 * that value is null or absent. It then builds the object directly when all four defaulted fields
 * appeared, or otherwise through a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes the five fields back under the same keys.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class OfflineDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OfflineDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "storedAt",
      "cardPresentDetails", "amountDetails", "requiresUpload")


  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")


  /**
   * moshi.adapter throws if the supplied Moshi cannot provide an adapter for Date, so such an
   * adapter has to be available before this class is built.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "storedAt")


  private val nullableOfflineCardPresentDetailsAdapter: JsonAdapter<OfflineCardPresentDetails?> =
      moshi.adapter<OfflineCardPresentDetails?>(OfflineCardPresentDetails::class.java, emptySet(),
      "cardPresentDetails")


  private val nullableAmountDetailsAdapter: JsonAdapter<AmountDetails?> =
      moshi.adapter<AmountDetails?>(AmountDetails::class.java, emptySet(), "amountDetails")


  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "requiresUpload")



  @Volatile
  private var constructorRef: Constructor<OfflineDetails>? = null

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("OfflineDetails").append(')')
  }

  override fun fromJson(reader: JsonReader): OfflineDetails {
    var id: String? = null
    var storedAt: Date? = null
    var cardPresentDetails: OfflineCardPresentDetails? = null
    var amountDetails: AmountDetails? = null
    // false is a placeholder; when the key is absent, bit 4 stays set and the constructor supplies
    // the declared default.
    var requiresUpload: Boolean? = false
    // Bits 0, 2, 3 and 4 mark id, cardPresentDetails, amountDetails and requiresUpload. Bit 1
    // belongs to storedAt, which has no default, so it is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          id = this.nullableStringAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // storedAt clears no bit: a JSON null throws here, and an absent key throws after the
          // loop.
          storedAt = this.dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storedAt",
              "storedAt", reader)
        }
        2 -> {
          // An explicit null still clears bit 2, so null overrides the default.
          cardPresentDetails = this.nullableOfflineCardPresentDetailsAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          amountDetails = this.nullableAmountDetailsAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // The value is read into tmp first so that a JSON null can be rejected before it is
          // assigned.
          val tmp: Boolean? = this.booleanAdapter.fromJson(reader)
          requiresUpload = tmp ?: throw Util.unexpectedNull("requiresUpload", "requiresUpload",
              reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFE2 is -1 with bits 0, 2, 3 and 4 cleared, leaving bit 1 for storedAt set;
    // requiresUpload!! below holds because bit 4 is cleared only after a non-null value. For
    // example, omitting only amountDetails leaves 0xFFFFFFEA, which goes to the reflective branch.
    return if (mask0 == 0xFFFFFFE2.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OfflineDetails(
        id = id,
        storedAt = storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
        cardPresentDetails = cardPresentDetails,
        amountDetails = amountDetails,
        requiresUpload = requiresUpload!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OfflineDetails> =
          this.constructorRef ?: OfflineDetails::class.java.getDeclaredConstructor(String::class.java,
          Date::class.java, OfflineCardPresentDetails::class.java, AmountDetails::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // storedAt is checked again because this branch is reached whenever any defaulted field is
      // absent, whether or not storedAt appeared. The mask follows the five fields, and null fills
      // the marker slot.
      localConstructor.newInstance(
        id,
        storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
        cardPresentDetails,
        amountDetails,
        requiresUpload,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: OfflineDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.nullableStringAdapter.toJson(writer, value_.id)

    writer.name("storedAt")
    this.dateAdapter.toJson(writer, value_.storedAt)

    writer.name("cardPresentDetails")
    this.nullableOfflineCardPresentDetailsAdapter.toJson(writer, value_.cardPresentDetails)

    writer.name("amountDetails")
    this.nullableAmountDetailsAdapter.toJson(writer, value_.amountDetails)

    writer.name("requiresUpload")
    this.booleanAdapter.toJson(writer, value_.requiresUpload)

    writer.endObject()
  }
}

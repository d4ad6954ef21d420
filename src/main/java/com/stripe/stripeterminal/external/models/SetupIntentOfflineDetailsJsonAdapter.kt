/*
 * Converts SetupIntentOfflineDetails to and from a JSON object with the keys id, storedAt,
 * cardPresentDetails and requiresUpload, delegating each value to an adapter taken from the
 * supplied Moshi instance. fromJson collects fields in any order into locals and records in mask0
 * which defaulted parameters were read. It then chooses between the plain constructor and the
 * Kotlin synthetic defaults constructor, which is found by reflection once and cached. toJson
 * writes all four names in a fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * @suppress
 */
public class SetupIntentOfflineDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SetupIntentOfflineDetails>() {
  /**
   * selectName returns indexes in this order, so the when branches in fromJson must stay in step
   * with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "storedAt",
      "cardPresentDetails", "requiresUpload")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "storedAt")

  private val nullableOfflineCardPresentDetailsAdapter:
      JsonAdapter<OfflineCardPresentDetails?> = moshi.adapter(OfflineCardPresentDetails::class.java,
      emptySet(), "cardPresentDetails")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "requiresUpload")

  /**
   * Holds the reflective defaults constructor once found; volatile so a value stored by one thread
   * is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<SetupIntentOfflineDetails>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SetupIntentOfflineDetails").append(')') }

  public override fun fromJson(reader: JsonReader): SetupIntentOfflineDetails? {
    var id: String? = null
    var storedAt: Date? = null
    var cardPresentDetails: OfflineCardPresentDetails? = null
    // On the reflective path, an absent requiresUpload keeps its mask bit set, so the
    // constructor's own default replaces this false.
    var requiresUpload: Boolean? = false
    // Each cleared bit marks a defaulted parameter that was read from JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        // storedAt has no mask bit and must be present and non-null: an explicit null fails here,
        // and an absent key fails when the object is built.
        1 -> storedAt = dateAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("storedAt", "storedAt", reader)
        2 -> {
          cardPresentDetails = nullableOfflineCardPresentDetailsAdapter.fromJson(reader)
          mask0 = mask0 and (4).inv()
        }
        3 -> {
          requiresUpload = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("requiresUpload", "requiresUpload", reader)
          mask0 = mask0 and (8).inv()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xffffffe2.toInt()) {
      SetupIntentOfflineDetails(
          id = id,
          storedAt = storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
          cardPresentDetails = cardPresentDetails,
          requiresUpload = requiresUpload!!
      )
    } else {
      // Set bits in the mask tell the synthetic constructor to use each parameter's default value;
      // for example, JSON holding only storedAt leaves mask0 at -1, so id, cardPresentDetails and
      // requiresUpload all take their defaults. The trailing null fills the
      // DefaultConstructorMarker slot.
      val localConstructor: Constructor<SetupIntentOfflineDetails> =
          this.constructorRef ?: SetupIntentOfflineDetails::class.java.getDeclaredConstructor(
          String::class.java, Date::class.java, OfflineCardPresentDetails::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      localConstructor.newInstance(
          id,
          storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
          cardPresentDetails,
          requiresUpload,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SetupIntentOfflineDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("storedAt")
    dateAdapter.toJson(writer, value_.storedAt)
    writer.name("cardPresentDetails")
    nullableOfflineCardPresentDetailsAdapter.toJson(writer, value_.cardPresentDetails)
    writer.name("requiresUpload")
    booleanAdapter.toJson(writer, value_.requiresUpload)
    writer.endObject()
  }
}

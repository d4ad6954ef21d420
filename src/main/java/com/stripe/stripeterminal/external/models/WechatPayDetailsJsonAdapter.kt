/*
 * Converts WechatPayDetails to and from a JSON object with the optional string keys location,
 * reader and transactionId, all handled by one nullable String adapter. fromJson clears one mask
 * bit for each key it sees. When all three keys appear, it calls the constructor directly.
 * Otherwise it calls the synthetic defaults constructor through a cached, reflectively found
 * Constructor, so absent keys take their declared defaults. toJson always writes all three names.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @suppress
 */
public class WechatPayDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WechatPayDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("location", "reader",
      "transactionId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "location")

  @Volatile
  private var constructorRef: Constructor<WechatPayDetails>? = null

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("WechatPayDetails").append(')') }

  public override fun fromJson(reader: JsonReader): WechatPayDetails? {
    var location: String? = null
    // The trailing underscore keeps this local from shadowing the JsonReader parameter named
    // reader.
    var reader_: String? = null
    var transactionId: String? = null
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
          location = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          reader_ = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          transactionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4).inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with the 1, 2 and 4 bits cleared, meaning all three keys were read; JSON
    // with only location gives mask0 = -2, so the else branch runs and reader and transactionId
    // get their defaults.
    return if (mask0 == 0xfffffff8.toInt()) {
      WechatPayDetails(
          location = location,
          reader = reader_,
          transactionId = transactionId
      )
    } else {
      val localConstructor: Constructor<WechatPayDetails> = this.constructorRef ?:
          WechatPayDetails::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The final null fills the DefaultConstructorMarker parameter that the synthetic constructor
      // requires.
      localConstructor.newInstance(
          location,
          reader_,
          transactionId,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: WechatPayDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    nullableStringAdapter.toJson(writer, value_.location)
    writer.name("reader")
    nullableStringAdapter.toJson(writer, value_.reader)
    writer.name("transactionId")
    nullableStringAdapter.toJson(writer, value_.transactionId)
    writer.endObject()
  }
}

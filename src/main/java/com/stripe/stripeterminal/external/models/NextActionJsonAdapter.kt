/*
 * Converts NextAction to and from a JSON object with Moshi. fromJson reads the fields in any order
 * through the shared String and WechatPayDisplayQrCode adapters. It records in a bit mask which
 * defaulted parameters were seen, then builds the object with either the normal constructor or a
 * defaults constructor found by reflection and cached in constructorRef. toJson writes both fields
 * back under the same keys.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NextActionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NextAction>() {
  /**
   * The order here fixes the selectName results handled in fromJson: 0 is type, 1 is
   * wechatPayDisplayQrCode, and -1 is any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "wechatPayDisplayQrCode")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")


  private val nullableWechatPayDisplayQrCodeAdapter:
      JsonAdapter<WechatPayDisplayQrCode?> =
      moshi.adapter<WechatPayDisplayQrCode?>(WechatPayDisplayQrCode::class.java, emptySet(),
      "wechatPayDisplayQrCode")



  /**
   * Set by the first fromJson call that needs the defaults constructor and reused after that;
   * volatile makes the stored reference visible across threads, and two racing first calls would
   * each just look it up.
   */
  @Volatile
  private var constructorRef: Constructor<NextAction>? = null

  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("NextAction").append(')')
  }

  override fun fromJson(reader: JsonReader): NextAction {
    var type: String? = null
    var wechatPayDisplayQrCode: WechatPayDisplayQrCode? = null
    // Every bit starts set. Bit 1 (0x2) stands for wechatPayDisplayQrCode, the only parameter with
    // a default, and is cleared when that key is read; type has no default, so no bit is tracked
    // for it.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // A JSON null for type throws here, while an absent type is only caught after the loop,
          // by missingProperty.
          type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)

        }
        1 -> {
          wechatPayDisplayQrCode = this.nullableWechatPayDisplayQrCodeAdapter.fromJson(reader)

          // $mask is inverted, so the bit must be unset!
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFD is -1 with bit 1 cleared, so this branch runs only when wechatPayDisplayQrCode
    // appeared, even as an explicit null. Without that key mask0 stays -1, and the defaults
    // constructor supplies the declared default.
    return if (mask0 == 0xFFFFFFFD.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      NextAction(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        wechatPayDisplayQrCode = wechatPayDisplayQrCode
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NextAction> =
          this.constructorRef ?: NextAction::class.java.getDeclaredConstructor(String::class.java,
          WechatPayDisplayQrCode::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the declared parameters, then the mask, then null in the marker slot.
      localConstructor.newInstance(
        type ?: throw Util.missingProperty("type", "type", reader),
        wechatPayDisplayQrCode,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: NextAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)

    writer.name("wechatPayDisplayQrCode")
    this.nullableWechatPayDisplayQrCodeAdapter.toJson(writer, value_.wechatPayDisplayQrCode)

    writer.endObject()
  }
}

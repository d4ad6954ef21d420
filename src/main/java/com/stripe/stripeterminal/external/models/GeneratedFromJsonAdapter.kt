/*
 * Reads and writes GeneratedFrom with Moshi. Each of its three fields is nullable and may also be
 * absent from the JSON. fromJson records in a bit mask which keys appeared. When all three
 * appeared it calls the constructor directly; otherwise it calls the class's default-arguments
 * constructor through reflection, so absent fields take their declared defaults instead of null.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class GeneratedFromJsonAdapter(moshi: Moshi) : JsonAdapter<GeneratedFrom>() {
  private val options: JsonReader.Options = JsonReader.Options.of("charge", "paymentMethodDetails",
      "setupAttempt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "charge")

  private val nullablePaymentMethodDetailsAdapter: JsonAdapter<PaymentMethodDetails?> =
      moshi.adapter(PaymentMethodDetails::class.java, emptySet(), "paymentMethodDetails")

  /**
   * Caches the reflective constructor after its first lookup, and it is volatile so other threads
   * see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<GeneratedFrom>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GeneratedFrom").append(')') }

  override fun fromJson(reader: JsonReader): GeneratedFrom {
    var charge: String? = null
    var paymentMethodDetails: PaymentMethodDetails? = null
    var setupAttempt: String? = null
    // Bit 0 stands for charge, bit 1 for paymentMethodDetails and bit 2 for setupAttempt, and a
    // set bit means that key was not seen; starting at -1 sets every bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key whose value is JSON null still clears its bit, so an explicit null replaces the
          // field's default.
          charge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          paymentMethodDetails = nullablePaymentMethodDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          setupAttempt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all three keys are seen, bits 0 to 2 are cleared, which leaves 0xfffffff8. If only
    // charge is present, mask0 is 0xfffffffe, and its bits 1 and 2 tell the default constructor to
    // use defaults for paymentMethodDetails and setupAttempt.
    if (mask0 == 0xfffffff8.toInt()) {
      // No constructor args outside of mask0, call all-args constructor.
      @Suppress("UNCHECKED_CAST")
      return GeneratedFrom(
        charge = charge,
        paymentMethodDetails = paymentMethodDetails,
        setupAttempt = setupAttempt
      )
    } else {
      // The signature is the three fields, then the int mask, then the marker type, and the lookup
      // runs only while constructorRef is still unset.
      val localConstructor: Constructor<GeneratedFrom> = constructorRef ?: GeneratedFrom::class.java.getDeclaredConstructor(String::class.java,
          PaymentMethodDetails::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(charge, paymentMethodDetails, setupAttempt, mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: GeneratedFrom?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("charge")
    // Null fields are written as nulls, and the writer's serializeNulls setting decides whether
    // their names appear.
    nullableStringAdapter.toJson(writer, value_.charge)
    writer.name("paymentMethodDetails")
    nullablePaymentMethodDetailsAdapter.toJson(writer, value_.paymentMethodDetails)
    writer.name("setupAttempt")
    nullableStringAdapter.toJson(writer, value_.setupAttempt)
    writer.endObject()
  }
}

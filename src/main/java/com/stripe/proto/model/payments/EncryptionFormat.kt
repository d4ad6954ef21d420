/*
 * Lists the encryption formats a payment message can name and maps each one to its wire number.
 * TEST_ONLY is number 0 and is also the adapter's identity value.
 */
package com.stripe.proto.model.payments

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum

enum class EncryptionFormat(override val value: Int) : WireEnum {
  // Test only.
  TEST_ONLY(0),

  RSA(1),
  ;

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<EncryptionFormat> = object : EnumAdapter<EncryptionFormat>(
      EncryptionFormat::class, 
      PROTO_3, 
      TEST_ONLY
    ) {
      override fun fromValue(`value`: Int): EncryptionFormat? = EncryptionFormat.fromValue(value)
    }

    @JvmStatic
    fun fromValue(`value`: Int): EncryptionFormat? = when (value) {
      0 -> TEST_ONLY
      1 -> RSA
      else -> null
    }
  }
}

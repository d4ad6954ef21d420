/*
 * Maps the routing payment method options' wire integers to enum constants for Wire protobuf
 * encoding and decoding, with the adapter sending every lookup through fromValue.
 */
package com.stripe.proto.iot_relay.pub.api

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class RoutingPaymentMethodOptions(
  override val `value`: Int,
) : WireEnum {
  ROUTING_PAYMENT_METHOD_OPTIONS_INVALID(0),
  DOMESTIC(1),
  INTERNATIONAL(2),
  ;

  public companion object {
    /**
     * The zero-valued INVALID constant serves as this proto3 enum's default value.
     */
    @JvmField
    public val ADAPTER: ProtoAdapter<RoutingPaymentMethodOptions> =
        object : EnumAdapter<RoutingPaymentMethodOptions>(
          RoutingPaymentMethodOptions::class,
          Syntax.PROTO_3,
          ROUTING_PAYMENT_METHOD_OPTIONS_INVALID
        ) {
          override fun fromValue(`value`: Int): RoutingPaymentMethodOptions? =
              RoutingPaymentMethodOptions.fromValue(value)
        }

    /**
     * Any integer other than 0, 1 or 2 returns null, so 3 yields null.
     */
    @JvmStatic
    public fun fromValue(`value`: Int): RoutingPaymentMethodOptions? = when (value) {
      0 -> ROUTING_PAYMENT_METHOD_OPTIONS_INVALID
      1 -> DOMESTIC
      2 -> INTERNATIONAL
      else -> null
    }
  }
}

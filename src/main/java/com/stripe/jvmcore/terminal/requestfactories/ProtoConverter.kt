package com.stripe.jvmcore.terminal.requestfactories

import com.squareup.moshi.Moshi
import com.squareup.wire.WireJsonAdapterFactory
import com.stripe.json.createEnumJsonAdapterWithFallback
import com.stripe.proto.model.rest.PaymentMethodOptions
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.RoutingPriority

/**
 * Converter class that handles the conversion of proto enums to SDK enums and vice-versa
 */
internal object ProtoConverter {

    /**
     * writeIdentityValues makes Wire write default-valued proto fields rather than omit them.
     */
    val moshi = Moshi.Builder()
        .add(WireJsonAdapterFactory(writeIdentityValues = true))
        .add(PaymentIntentStatus::class.java, createEnumJsonAdapterWithFallback(PaymentIntentStatus::class.java, null))
        .build()

    // Round-trips the value through its JSON form to map between matching enums
    private inline fun <Input : Any, Output> Input.convert(outputType: Class<Output>): Output =
        moshi.adapter(javaClass)
            .toJson(this)
            .let { moshi.adapter(outputType).fromJson(it)!! }

    /**
     * Relies on both enums sharing constant names in JSON; a value with no match on the other side
     * fails to parse, and the !! then throws.
     */
    fun RoutingPriority.toProtoPriority(): PaymentMethodOptions.RoutingPriority =
        convert(PaymentMethodOptions.RoutingPriority::class.java)

    fun PaymentMethodOptions.RoutingPriority.toSdkPriority(): RoutingPriority =
        convert(RoutingPriority::class.java)
}

/*
 * Holds a location's data as read from JSON; only id is required, and every other field defaults
 * to null.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RestLocation(
    val id: String,
    val address: RestAddress? = null,
    val displayName: String? = null,
    val livemode: Boolean? = null,
    val metadata: Map<String, String>? = null
)

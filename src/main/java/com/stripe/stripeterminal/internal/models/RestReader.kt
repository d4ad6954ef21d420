/*
 * Holds reader fields as nullable values, so JSON may omit any of them; livemode is a String
 * tagged with StringToBoolean.
 */
package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RestReader(
    val id: String?,
    val baseUrl: String?,
    val deviceSwVersion: String?,
    val deviceType: String?,
    val ipAddress: String?,
    val label: String?,
    @StringToBoolean
    val livemode: String?,
    val location: ExpandableLocation?,
    val serialNumber: String?,
    val status: String?
)

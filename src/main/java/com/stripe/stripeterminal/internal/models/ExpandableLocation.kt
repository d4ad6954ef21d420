package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonClass

/**
 * A location that is either referenced only by its ID or fully expanded.
 */
internal sealed interface ExpandableLocation {
    val id: String

    /**
     * Holds only the ID when the JSON gave a bare value instead of an object.
     */
    internal data class Reference(override val id: String) : ExpandableLocation

    @JsonClass(generateAdapter = true)
    internal data class Expanded(val location: RestLocation) :
        ExpandableLocation {
        override val id = location.id
    }
}

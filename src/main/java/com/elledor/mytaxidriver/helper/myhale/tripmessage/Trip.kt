/*
 * Holds one trip's counts, flags, identifiers and times as nullable values, with the times kept as
 * raw strings.
 */
package com.elledor.mytaxidriver.helper.myhale.tripmessage

/**
 * No parameter has a default, so each of the nine must be passed explicitly, null included.
 */
data class Trip(
    val distance: Int?,
    val extras: Int?,
    val fare: Int?,
    val finalized: Boolean?,
    val isManual: Boolean?,
    val timeEnd: String?,
    val timeStart: String?,
    val tripId: Int?,
    val tripType: String?
)

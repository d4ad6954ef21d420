/*
 * Wraps one Trip, which carries the Args price and type.
 */
package com.elledor.mytaxidriver.helper.myhale

data class HaleStartTripMessage(
    val trip: Trip
)

/*
 * Wraps one Trip as the sole property of an immutable message value.
 */
package com.elledor.mytaxidriver.helper.myhale.tripmessage

data class HaleTripMessage(val trip: Trip)

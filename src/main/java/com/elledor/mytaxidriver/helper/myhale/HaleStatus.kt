/*
 * Pairs a status string with an alarm string, neither nullable.
 */
package com.elledor.mytaxidriver.helper.myhale

data class HaleStatus(
    val status: String,
    val alarm: String
)

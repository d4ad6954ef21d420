/*
 * Holds one Args, defaulting to price and type of zero.
 */
package com.elledor.mytaxidriver.helper.myhale

data class Trip(
    val args: Args = Args()
)

/*
 * Holds a price and a type as mutable integers, both defaulting to zero.
 */
package com.elledor.mytaxidriver.helper.myhale

data class Args(
    var price: Int = 0,
    var type: Int = 0
)

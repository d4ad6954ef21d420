/*
 * Wraps a single error text, which may be null.
 */
package com.elledor.mytaxidriver.helper.myhale

data class HaleError(
    val error: String?
)

/*
 * Single-method contract exposing an init() hook that takes no arguments and returns nothing.
 */
package com.stripe.jvmcore.loggingmodels

interface StructuredEventLoggerInitializer {
    fun init()
}

/*
 * Maps each log level to a rank from 3 down; NONE and VERBOSE both give 0.
 */
package com.stripe.jvmcore.loggingmodels

fun LogLevel.importance(): Int = when(this) {
    LogLevel.ERROR -> 3
    LogLevel.WARNING -> 2
    LogLevel.INFO -> 1
    else -> 0
}

/*
 * Logging severity levels, ranked numerically by the importance() extension.
 */
package com.stripe.jvmcore.loggingmodels

enum class LogLevel {
    NONE,
    ERROR,
    WARNING,
    INFO,
    VERBOSE
}

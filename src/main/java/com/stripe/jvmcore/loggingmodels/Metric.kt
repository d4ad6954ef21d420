/*
 * Immutable record of a tagged metric event and its start time in milliseconds.
 */
package com.stripe.jvmcore.loggingmodels

data class Metric(
    val domain: String,
    val scope: String,
    val event: String,
    val tags: List<Tag>,
    val startTimeMillis: Long,
)

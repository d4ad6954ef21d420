package com.stripe.ext

/**
 * Specify a [PII] type for the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class PiiOption(val value: PII)

package com.stripe.ext

/**
 * The id format of the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class IdFormatOption(val value: IdFormat)

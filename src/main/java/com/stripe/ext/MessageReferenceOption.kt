package com.stripe.ext

/**
 * The message reference of the field
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class MessageReferenceOption(val value: String)

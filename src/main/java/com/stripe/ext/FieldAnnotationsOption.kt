package com.stripe.ext

/**
 * Specify annotations to be applied to the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class FieldAnnotationsOption(val value: String)

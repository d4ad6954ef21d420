/*
 * Tags a property with a single string kept for runtime reflection.
 */
package com.stripe.ext

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class SerializedValueOption(val value: String)

package com.stripe.ext

/**
 * Specify a BSON field name the object should be saved to.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class BsonFieldNameOption(val value: String)

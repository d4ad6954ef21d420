package com.stripe.ext

/**
 * Kept at runtime and placed on properties; the value names a protobuf field type.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class BsonToJsonOriginalTypeOption(
    /** The protobuf field type expected in the JSON version of the data. */
    val value: String
)

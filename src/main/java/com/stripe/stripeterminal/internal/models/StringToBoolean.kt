package com.stripe.stripeterminal.internal.models

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD
import kotlin.annotation.AnnotationTarget.FUNCTION
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

/**
 * Moshi qualifier for String values that are converted to and from JSON booleans by
 * [StringToBooleanJsonAdapter].
 */
@JsonQualifier
@Retention(RUNTIME)
@Target(FIELD, VALUE_PARAMETER, FUNCTION)
internal annotation class StringToBoolean

/*
 * Marks a property with one string, readable by reflection at runtime.
 */
package com.stripe.ext

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class RubyTypeOverrideOption(val value: String)

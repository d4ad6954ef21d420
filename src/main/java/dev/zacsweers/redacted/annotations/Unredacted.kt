package dev.zacsweers.redacted.annotations

/**
 * When annotated, makes a property not redacted.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
annotation class Unredacted

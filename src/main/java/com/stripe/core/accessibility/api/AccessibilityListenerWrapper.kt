package com.stripe.core.accessibility.api

/**
 * A callback for accessibility activities.
 *
 * Its callbacks are invoked at various stages of an accessibility session.
 */
interface AccessibilityListenerWrapper{
    fun onSpeakerSessionStarted();

    fun onHeadphoneSessionStarted();

    fun onSpeakerSessionStopped();

    fun onHeadphoneSessionStopped();

    /**
     * Reports a failure with both the error value and a message describing it.
     */
    fun onError(error: Error, errorMessage: String);
}

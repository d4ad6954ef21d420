/*
 * Adds and removes accessibility listeners, each handed over wrapped in an
 * AccessibilityListenerWrapper.
 */
package com.stripe.core.accessibility

import com.stripe.core.accessibility.api.AccessibilityListenerWrapper

interface AccessibilityListenerRegistry {
    fun registerListener(listenerWrapper: AccessibilityListenerWrapper)
    fun unregisterListener(listenerWrapper: AccessibilityListenerWrapper)
}

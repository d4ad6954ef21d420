/*
 * Sealed hierarchy of accessibility failures, so a when expression over them can be exhaustive.
 */
package com.stripe.core.accessibility

sealed class AccessibilityException : Exception() {

    data object AccessibilityServiceNotInstalled : AccessibilityException()
    data object AccessibilityServiceNotConnected : AccessibilityException()
    data object AccessibilityServiceInUseByOtherProcess : AccessibilityException()
    /**
     * The only case with a payload, carrying an AccessibilityResult.
     */
    data class AccessibilityError(val error: AccessibilityResult) :
        AccessibilityException()
}

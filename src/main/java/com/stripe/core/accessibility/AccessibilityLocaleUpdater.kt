package com.stripe.core.accessibility

import java.util.Locale

/**
 * Declares only the request; whether a missing pack gets fetched is left to implementations.
 */
interface AccessibilityLocaleUpdater {
    /**
     * Updates the locale in use.
     *
     * [downloadInBackgroundIfNeeded] is true when the language pack should be downloaded in background if needed.
     */
    fun updateLocale(
        locale: Locale,
        downloadInBackgroundIfNeeded: Boolean,
    )
}

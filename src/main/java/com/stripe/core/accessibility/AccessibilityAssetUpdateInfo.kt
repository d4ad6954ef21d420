/*
 * Holds language codes and a jaws update flag, passed to filterUpdate alongside a locale code.
 */
package com.stripe.core.accessibility

data class AccessibilityAssetUpdateInfo(
    val languageCodes: List<String>,
    val jawsUpdateAvailable: Boolean
)

package com.stripe.core.accessibility

/**
 * Only NotFiltered lets an update go ahead; the other values skip it.
 */
enum class AccessibilityAssetUpdateFilterResult {
    /**
     * Will not be filtered out.
     */
    NotFiltered,
    /**
     * Backup locale isn't required. Do not update.
     */
    BackupLocaleNotRequired,

    /**
     * Device doesn't contain the accessibility talkback apk. Do not update.
     */
    AccessibilityApkNotPresent
}

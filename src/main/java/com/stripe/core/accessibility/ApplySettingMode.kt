package com.stripe.core.accessibility

/**
 * Represents how settings are applied.
 *  Replace mode will replace the current settings with the new ones.
 *  Merge mode will merge the new settings with the current ones.
 */
enum class ApplySettingMode {
    /**
     * Passed to applySettings on AccessibilityRepository to choose how settings apply.
     */
    Replace,
    Merge,
}

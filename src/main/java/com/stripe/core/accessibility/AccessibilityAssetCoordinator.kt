package com.stripe.core.accessibility

import java.io.File
import java.util.Locale

/**
 * Only isLocaleRequired and getRequiredLocales are plain functions, so required-locale checks can
 * run outside a coroutine. Every call that touches installed assets, updates or the talkback
 * setting suspends. Most calls take a String locale code, but getRequiredLocales and updateLocale
 * use Locale, so callers convert between the two forms. Install and talkback toggling report
 * success as a Boolean.
 */
interface AccessibilityAssetCoordinator {
    /**
     * Returns true if a locale is required.
     */
    fun isLocaleRequired(code: String): Boolean

    /**
     * Returns true if the locale is required, and a newer version exists. Otherwise, returns false.
     */
    suspend fun canDelayUpdate(code: String): Boolean

    /**
     * Returns true if the specified [code] is installed. Otherwise, returns false.
     */
    suspend fun isLocaleInstalled(code: String): Boolean

    /**
     * Returns all locales required on this device.
     */
    fun getRequiredLocales(): List<Locale>

    /**
     * Returns all installed locales on this device.
     */
    suspend fun getInstalledLocaleAssets(): List<InstalledLocale>

    /**
     * Checks if the given locale code and version are installed.
     *
     * @param code the locale code to check
     * @param version the version to check
     * @return true if the given locale code and version are installed.
     */
    suspend fun isLocaleVersionInstalled(code: String, version: String): Boolean

    /**
     * Installs a localized accessibility talkback package.
     *
     * @param code The locale code corresponding to this asset.
     * @param version The version of this asset.
     * @param file The downloaded file on disk.
     * @return Whether or not the installation was successful.
     **/
    suspend fun installLocaleAsset(code: String, version: String, file: File): Boolean

    /**
     * Attempts to update an accessibility asset for a locale.
     *
     * @param locale The locale to be updated.
     */
    suspend fun updateLocale(locale: Locale)

    /**
     * Remove all non required accessibility packages.
     */
    suspend fun removeUnnecessaryLocaleAssets(): List<String>

    /**
     * Toggle for accessibility talkback
     */
    suspend fun setAccessibilityTalkback(enable: Boolean): Boolean

    /**
     * Filters out any unnecessary locale packages.
     *
     * @param code The locale the asset corresponds to.
     * @param updateInfo The latest update info as reported by the backend.
     **/
    suspend fun filterUpdate(
        code: String,
        updateInfo: AccessibilityAssetUpdateInfo
    ): AccessibilityAssetUpdateFilterResult
}

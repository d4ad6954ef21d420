/*
 * Lists the outcome codes of accessibility operations and converts them into a Kotlin Result.
 */
package com.stripe.core.accessibility

enum class AccessibilityResult {
    Unknown,
    ActiveSessionNotFound,
    AlwaysOnActive,
    ApplyModeNotSupported,
    EmptyMessage,
    HeadphonesNotConnected,
    InternalError,
    InvalidSettingsFormat,
    JawsKioskNotFound,
    LanguageInUse,
    LanguageNotInstalled,
    LanguageNotSupported,
    MandatoryLanguage,
    MethodInUse,
    MethodNotAllowed,
    MethodNotSupported,
    NoData,
    NoPausedSessionFound,
    PrivacyScreenDisabled,
    PrivacyScreenEnabled,
    ServiceConnectionDenied,
    ServiceNotConnected,
    ServiceUnableToBind,
    SessionAlreadyActive,
    SessionAlreadyPaused,
    SessionNotReady,
    SettingsFileNotFound,
    SpeakTypeNotSupported,
    Success,
    WriteError,
    ;

    /**
     * [Success] maps to a successful result, anything else to a failure carrying this value.
     */
    fun toResult(): Result<Unit> {
        // Only Success counts as success. Every other value, Unknown included, becomes a failure
        // wrapping an AccessibilityError that carries it. For example,
        // LanguageNotInstalled.toResult() is a failure holding LanguageNotInstalled.
        return if (this == Success) {
            Result.success(Unit)
        } else {
            Result.failure(AccessibilityException.AccessibilityError(this))
        }
    }
}

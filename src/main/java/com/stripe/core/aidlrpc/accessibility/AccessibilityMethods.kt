/*
 * Declares thirteen accessibility operations as AidlMethods constants, so each remote
 * accessibility call has a fixed, type-checked enum identifier instead of a free-form string.
 */
package com.stripe.core.aidlrpc.accessibility

import com.stripe.core.aidlrpc.AidlMethods

enum class AccessibilityMethods: AidlMethods{
    IsAccessibilityApplicationInstalledAndConnected,
    IsAccessibilityApplicationInstalled,
    GetLastAppliedUberLanguagePackSettingsFileVersion,
    ApplySettings,
    UpdateLanguage,
    SpeakInstructionalMessage,
    StartSpeakerSession,
    StopSpeakerSession,
    RemoveLanguage,
    GetInstalledLanguages,
    IsAccessibilitySettingsInstalled,
    SetAccessibilityTalkback,
    IsAccessibilityTalkbackEnabled,
}

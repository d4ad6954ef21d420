/*
 * Implements the accessibility repository without doing any work, and answers every query with a
 * fixed negative, empty or null value. Both state flows are read-only views of flows that nothing
 * updates, so observers only ever see false and None.
 */
package com.stripe.core.accessibility

import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NoOpAccessibilityRepositoryImpl : AccessibilityRepository {
    /**
     * No reference to the mutable flow is kept, so its value stays false for the life of this
     * object.
     */
    override val isTalkbackSessionActive: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    override suspend fun isAccessibilityApplicationInstalledAndConnected(): Boolean {
        return false
    }

    override suspend fun isAccessibilityApplicationInstalled(): Boolean {
        return false
    }

    override suspend fun applySettings(
        version: String,
        file: File,
        mode: ApplySettingMode,
    ): Boolean {
        return false
    }

    /**
     * Session calls report success rather than failure, with None as the resulting session type,
     * so callers see no error even though no session is started or stopped.
     */
    override suspend fun startSpeakerSession(): Result<TalkbackSessionType> {
        return Result.success(TalkbackSessionType.None)
    }

    override suspend fun stopSpeakerSession(): Result<TalkbackSessionType> {
        return Result.success(TalkbackSessionType.None)
    }

    override suspend fun removeLanguage(locale: Locale): Boolean {
        return false
    }

    /**
     * Does nothing, so it may be called any number of times and in any order.
     */
    override fun init() = Unit

    override fun isAccessibilityModeActive(): Boolean = false

    override val talkbackSessionType: StateFlow<TalkbackSessionType> =
        MutableStateFlow(TalkbackSessionType.None).asStateFlow()

    override fun isAccessiblePinSupported(): Boolean {
        return false
    }

    override suspend fun isAccessibilitySettingsInstalled(): Boolean {
        return false
    }

    override suspend fun setAccessibilityTalkback(enable: Boolean): Boolean {
        return false
    }

    override suspend fun isAccessibilityTalkbackEnabled(): Boolean {
        return false
    }

    override suspend fun updateLanguage(locale: Locale): Boolean {
        return false
    }

    override suspend fun speakInstructionalMessage(
        message: String,
        processingMode: ProcessingMode,
    ): Boolean {
        return false
    }

    /**
     * Returns null rather than an empty list, so callers have to handle the null case.
     */
    override suspend fun getInstalledLanguages(): List<Locale>? {
        return null
    }

    override suspend fun getLastAppliedUberLanguagePackSettingsFileVersion(): String? {
        return null
    }
}

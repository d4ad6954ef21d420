/*
 * Declares the contract for driving an external screen-reader application: whether it is installed
 * and connected, speaker sessions, language packs, settings files and spoken messages. Observers
 * read session state from two StateFlows. Every operation is a suspend function that reports its
 * outcome as a Boolean, a Result or a nullable value.
 */
package com.stripe.core.accessibility

import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

interface AccessibilityRepository : AccessibilityModeCheck {
    /**
     * The current talkback session type.
     */
    val talkbackSessionType: StateFlow<TalkbackSessionType>

    /**
     * Whether a talkback session is active.
     */
    val isTalkbackSessionActive: StateFlow<Boolean>

    /**
     * Initializes the accessibility service.
     */
    fun init()

    /**
     * Returns "true" if [JAWS_TALKBACK_PACKAGE] is installed and connected, "false" if not.
     */
    suspend fun isAccessibilityApplicationInstalledAndConnected(): Boolean

    /**
     * Unlike the check above, this one asks only about installation, not about a connection.
     */
    suspend fun isAccessibilityApplicationInstalled(): Boolean

    suspend fun applySettings(
        version: String,
        file: File,
        mode: ApplySettingMode,
    ): Boolean

    suspend fun startSpeakerSession(): Result<TalkbackSessionType>

    suspend fun stopSpeakerSession(): Result<TalkbackSessionType>

    suspend fun removeLanguage(locale: Locale): Boolean

    suspend fun isAccessibilitySettingsInstalled(): Boolean

    suspend fun setAccessibilityTalkback(enable: Boolean): Boolean

    suspend fun isAccessibilityTalkbackEnabled(): Boolean

    suspend fun updateLanguage(locale: Locale): Boolean

    suspend fun speakInstructionalMessage(
        message: String,
        processingMode: ProcessingMode,
    ): Boolean

    suspend fun getInstalledLanguages(): List<Locale>?

    suspend fun getLastAppliedUberLanguagePackSettingsFileVersion(): String?

    companion object {
        /**
         * The package name of the accessibility application.
         */
        const val JAWS_TALKBACK_PACKAGE = "com.freedomsci.jawskiosk"
        // Fully qualified name of the service class inside the package above.
        const val JAWS_SERVICE_ACTIVITY = "com.freedomsci.jawstalkback.accessibility.talkback.JawsTalkBackService"
    }
}

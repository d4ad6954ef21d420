package com.stripe.stripeterminal.storage

import android.content.Context
import com.stripe.core.dagger.ForApplication
import com.stripe.core.dagger.IO
import com.stripe.core.featureflag.FeatureFlagSharedPrefs
import com.stripe.core.storage.SharedPrefs
import com.stripe.proto.model.config.ReaderFeatureFlags
import io.reactivex.Scheduler
import javax.inject.Inject
import javax.inject.Singleton
import okio.ByteString.Companion.encodeUtf8

/**
 * SharedPrefs is the SDK shared preferences implementation.
 * It is used for persisting data such as feature flags and other small but necessary data
 * to disk.
 */
@Singleton
class SdkSharedPrefs @Inject constructor(
    @ForApplication private val applicationContext: Context,
    @IO private val ioScheduler: Scheduler
) : SharedPrefs(applicationContext, ioScheduler, { "sdk" }), FeatureFlagSharedPrefs {
    /**
     * Gets stored [ReaderFeatureFlags] from shared preferences.
     *
     * @return the stored feature flags (including a default instance with default values
     * if no flags have been stored yet)
     */
    override fun getFeatureFlags(): ReaderFeatureFlags {
        return try {
            // Stored flags are read with a fresh default instance as the fallback value.
            getMessage(FEATURE_FLAGS, ReaderFeatureFlags())
        } catch (e: IllegalArgumentException) {
            // Fall back to decoding the stored string directly with the adapter.
            getSharedPreferences().getString(FEATURE_FLAGS, "")?.let {
                // This path treats the stored string's UTF-8 bytes as the encoded message and
                // decodes them directly.
                ReaderFeatureFlags.ADAPTER.decode(it.encodeUtf8())
            } ?: ReaderFeatureFlags()
        }
    }

    /**
     * Stores feature flag in shared preferences.
     *
     * @param featureFlags the feature flags to store
     */
    override fun putFeatureFlags(featureFlags: ReaderFeatureFlags) {
        putMessage(FEATURE_FLAGS, featureFlags)
    }

    companion object {
        /**
         * Renaming this key would stop previously stored flags from being found, so reads would
         * fall back to defaults.
         */
        private const val FEATURE_FLAGS = "reader_feature_flags"
    }
}

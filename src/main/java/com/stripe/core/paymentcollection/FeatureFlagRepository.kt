/*
 * Boolean queries about payment collection features, each taking no arguments; for predipDisabled,
 * true means the feature is off.
 */
package com.stripe.core.paymentcollection

internal interface FeatureFlagRepository {
    fun magStripePinEnabled(): Boolean

    fun newIncrementalAuthUiEnabled(): Boolean

    fun applicationSelectionInQuickChipEnabled(): Boolean

    fun transactionLogEnabled(): Boolean

    fun predipDisabled(): Boolean
}

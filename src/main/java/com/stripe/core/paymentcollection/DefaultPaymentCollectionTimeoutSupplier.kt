/*
 * Maps each payment collection state to how long it may last, or to null for no time limit. The
 * when is used as an expression and has no else branch, so it must cover every state; a state
 * added to PaymentCollectionState will not compile until it is mapped here.
 */
package com.stripe.core.paymentcollection

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal class DefaultPaymentCollectionTimeoutSupplier : PaymentCollectionTimeoutSupplier {
    /**
     * Only network waits, processing, cancel, error summary and interstitial states get a limit,
     * and data is read only for INTERSTITIAL. Authorization and confirmation waits get 60 seconds;
     * processing, cancel and error summary get 30.
     */
    override fun get(
        state: PaymentCollectionState,
        data: PaymentCollectionData?,
    ): Duration? =
        when (state) {
            // EMPTY, like every other state mapped to null here, has no time limit.
            PaymentCollectionState.EMPTY -> null

            // Transient states
            PaymentCollectionState.TIPPING_SELECTION -> null
            PaymentCollectionState.DISPLAY_CART_PRE_COLLECTION -> null
            PaymentCollectionState.DISPLAY_CART_POST_COLLECTION -> null
            PaymentCollectionState.COLLECTION -> null
            PaymentCollectionState.APPLICATION_SELECTION -> null
            PaymentCollectionState.LANGUAGE_SELECTION -> null
            PaymentCollectionState.ACCOUNT_SELECTION -> null
            PaymentCollectionState.PIN_ENTRY -> null
            PaymentCollectionState.MAGSTRIPE_PIN_ENTRY -> null
            PaymentCollectionState.PREPARE_TO_COLLECT_AGAIN -> null
            PaymentCollectionState.ONLINE_AUTHORIZATION_MAG_STRIPE -> null
            PaymentCollectionState.REMOVE_CARD -> null

            // Media timers
            PaymentCollectionState.COLLECTION_COMPLETE -> null

            // Time bound states
            PaymentCollectionState.ONLINE_AUTHORIZATION -> 60.seconds
            PaymentCollectionState.ONLINE_CONFIRMATION -> 60.seconds
            PaymentCollectionState.NON_CARD_PAYMENT_METHOD_CONFIRMATION -> 60.seconds
            PaymentCollectionState.PASSTHROUGH_CONFIRMATION -> 60.seconds
            PaymentCollectionState.RECOVERABLE_ERROR_SUMMARY -> 30.seconds
            PaymentCollectionState.PROCESSING -> 30.seconds
            PaymentCollectionState.CANCEL -> 30.seconds
            PaymentCollectionState.INTERSTITIAL ->
                if (data?.cancelReason == CancelReason.MERCHANT_CANCELLED) {
                    5.seconds
                } else {
                    30.seconds
                }

            // Terminal states
            PaymentCollectionState.TIMEOUT -> null
            PaymentCollectionState.FINISHED -> null

            // Error Fallback
            PaymentCollectionState.MANUAL_ENTRY -> null
            PaymentCollectionState.COLLECT_PAYMENT_METHOD_API_ERROR -> null

            PaymentCollectionState.DCC_SELECTION -> null
            PaymentCollectionState.NON_CARD_PAYMENT_METHOD_SELECTION -> null
            PaymentCollectionState.NON_CARD_PAYMENT_METHOD_ACTION_REQUIRED -> null
        }
}

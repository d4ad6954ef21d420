/*
 * Watches application data while a card payment is processed and picks the next state from it: a
 * confirmation prompt, a wait, or PAYMENT_COMPLETE for success, error or early card removal. On
 * entry it runs the same check on the data it is handed, so a state already reached before
 * entering is acted on without waiting for the next update.
 */
package com.stripe.stripeterminal.transaction

import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

/**
 * @suppress
 */
@Singleton
internal class PaymentProcessingHandler @Inject constructor() : TransactionStateHandler() {

    companion object {
        private const val TAG = "PaymentProcessingHandler"
    }

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        // Evaluate the current data right away on entry.
        current?.let {
            // The same data is passed as new and old; the check reads only new.
            onApplicationDataUpdate(it, it)
        }
    }

    override fun onApplicationDataUpdate(new: ApplicationData, old: ApplicationData?) {
        val error = new.summary?.error
        val confirmation = new.summary?.confirmation
        val hasConfirmation = confirmation != null
        val isProcessing = new.cardStatus == CardStatus.CARD_PROCESSING
        val isNoCard = new.cardStatus == CardStatus.NO_CARD
        val hasPayment = new.summary?.hasPayment == true

        // Branches are tried in order, so earlier ones win: a summary with a payment and
        // CARD_PROCESSING only waits, and one with both a payment and an error is logged as
        // collected successfully.
        when {
            // Prompt user to confirm some value:
            hasConfirmation -> {
                // A confirmation of any other type matches no branch and requests nothing.
                when (confirmation) {
                    is Confirmation.ApplicationSelection ->
                        transitionTo(
                            TransactionState.APPLICATION_SELECTION,
                            "Application selection confirmation requested"
                        )
                    is Confirmation.AccountSelection ->
                        transitionTo(
                            TransactionState.ACCOUNT_SELECTION,
                            "Account selection confirmation requested"
                        )
                    is Confirmation.LanguageSelection ->
                        transitionTo(
                            TransactionState.LANGUAGE_SELECTION,
                            "Language selection confirmation requested"
                        )
                }
            }
            // Wait for card to finish processing:
            isProcessing -> {
                LOGGER.d(TAG, "Waiting for card to finish processing")
            }
            // Transaction complete:
            hasPayment -> {
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Collected successfully")
            }
            // Transaction ended with an error:
            error != null -> {
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Failed to collect: $error")
            }
            // Card was removed too soon, but the transaction did not complete:
            isNoCard -> {
                // Reached only with no confirmation, payment or error, and NO_CARD status.
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Card removed too soon")
            }
        }
    }
}

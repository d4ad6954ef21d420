/*
 * Drives the interstitial stage of payment collection: entering with data asks for an interstitial
 * in the selected language and tries to start collecting, each data update either moves to manual
 * entry or tries again, and exiting starts the collection event logger.
 */
package com.stripe.core.paymentcollection

import com.stripe.jvmcore.logging.terminal.log.Log

/**
 * This handler controls logic for the INTERSTITIAL state.
 */
internal class InterstitialHandler(timer: PaymentCollectionStateTimer) :
    PaymentCollectionStateHandler(
        PaymentCollectionState.INTERSTITIAL,
        timer,
        Log.getLogger(InterstitialHandler::class.java),
    ) {
    override fun onEnter(current: PaymentCollectionData?, from: PaymentCollectionState) {
        super.onEnter(current, from)
        // Null data skips both the interstitial and the collection attempt.
        current?.let { data ->
            // Present an interstitial, then start collecting.
            yieldEvent(PresentInterstitialEvent(data.selectedLanguage))
            startCollectionIfNeeded(data)
        }
    }

    override fun onPaymentCollectionDataUpdate(
        data: PaymentCollectionData,
        old: PaymentCollectionData?,
    ) {
        super.onPaymentCollectionDataUpdate(data, old)

        // A manual-entry request wins over collection; the early return skips the retry for that
        // update.
        if (data.shouldStartManualEntry) {
            transitionTo(PaymentCollectionState.MANUAL_ENTRY, "Manual entry required.")
            return
        } else {
            // Try to collect now that the state has changed
            startCollectionIfNeeded(data)
        }
    }

    override fun onExit(to: PaymentCollectionState) {
        super.onExit(to)
        collectionEventLogger.start()
    }
}

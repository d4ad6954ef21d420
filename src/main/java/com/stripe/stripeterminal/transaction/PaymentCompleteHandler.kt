/*
 * Decides, on entering, where a finished collect attempt goes next: on to the payment-present
 * state, back to EMPTY after reporting a cancellation, or back to COLLECT to retry.
 */
package com.stripe.stripeterminal.transaction

import com.stripe.core.hardware.status.CancellationType
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.transaction.Transaction
import javax.inject.Inject
import javax.inject.Singleton

/**
 * @suppress
 */
@Singleton
internal class PaymentCompleteHandler @Inject constructor(
    private val statusListener: ReaderStatusListener
) : TransactionStateHandler() {
    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        when {
            // A payment wins over any error in the same summary.
            current?.summary?.hasPayment == true -> {
                transitionTo(TransactionState.COLLECT_PAYMENT_PRESENT, "Collect completed")
            }
            current?.summary?.error == Transaction.Error.TERMINATED -> {
                statusListener.handleCancellation(CancellationType.CANCEL_DURING_OPERATION)
                transitionTo(TransactionState.EMPTY, "Transaction cancelled")
            }
            else -> {
                // Also taken when current is null or has no summary.
                transitionTo(TransactionState.COLLECT, "Collect failed")
            }
        }
    }
}

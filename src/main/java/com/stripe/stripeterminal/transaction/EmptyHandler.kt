/*
 * Maps the update, connection, transaction and card fields of incoming application data to the
 * transaction state to move to, and does nothing else with them. Each field is checked in its own
 * when block, so one update can request more than one transition, in the order update, connection,
 * transaction, card.
 */
package com.stripe.stripeterminal.transaction

import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.transaction.Transaction
import com.stripe.readerconnection.ConnectionState
import com.stripe.readerupdate.UpdateState
import javax.inject.Inject
import javax.inject.Singleton

/**
 * @suppress
 */
@Singleton
internal class EmptyHandler @Inject constructor() : TransactionStateHandler() {
    /**
     * A null summary or status, or a value with no branch, requests nothing for that field.
     */
    override fun onApplicationDataUpdate(new: ApplicationData, old: ApplicationData?) {
        when (new.updateSummary?.state) {
            UpdateState.CHECKING_FOR_UPDATE ->
                transitionTo(TransactionState.CHECK_FOR_UPDATE, "Check for update requested")
            UpdateState.INSTALLING_UPDATE ->
                transitionTo(TransactionState.INSTALL_UPDATES, "Installing updates")
        }
        when (new.connectionSummary?.state) {
            ConnectionState.DISCOVERING ->
                transitionTo(TransactionState.DISCOVER, "Discovery requested")
            ConnectionState.CONNECTING ->
                transitionTo(TransactionState.CONNECT, "Connect requested")
            ConnectionState.DISCONNECTING ->
                transitionTo(TransactionState.DISCONNECT, "Disconnect requested")
        }
        // All four transaction types lead to COLLECT; only the logged reason differs.
        when (new.summary?.type) {
            Transaction.Type.PAYMENT_METHOD ->
                transitionTo(TransactionState.COLLECT, "Payment method requested")
            Transaction.Type.REUSABLE_CARD ->
                transitionTo(TransactionState.COLLECT, "Reusable card requested")
            Transaction.Type.INTERAC_REFUND ->
                transitionTo(TransactionState.COLLECT, "Interac refund requested")
            Transaction.Type.SETUP_INTENT ->
                transitionTo(TransactionState.COLLECT, "Payment method for SetupIntent requested")
        }
        // CARD_IDLE is the only card status handled here.
        when (new.cardStatus) {
            CardStatus.CARD_IDLE ->
                transitionTo(TransactionState.REMOVE, "Remove requested")
        }
    }
}

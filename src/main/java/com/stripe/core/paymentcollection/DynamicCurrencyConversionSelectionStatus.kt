package com.stripe.core.paymentcollection

/**
 * The status of whether DCC was selected during the flow
 */
sealed class DynamicCurrencyConversionSelectionStatus {
    /**
     * A request for DCC was not sent to the payment network during initial authorization.
     */
    internal object NotRequested : DynamicCurrencyConversionSelectionStatus()

    /**
     * A request for DCC was sent to the payment network during initial authorization.
     */
    internal object Requested : DynamicCurrencyConversionSelectionStatus()

    /**
     * the payments network has determined an authorized amount and currency to use for the transaction
     *
     * @param selected True if DCC was selected, false otherwise
     */
    internal data class DynamicCurrencyConversionSelected(val selected: Boolean) :
        DynamicCurrencyConversionSelectionStatus()
}

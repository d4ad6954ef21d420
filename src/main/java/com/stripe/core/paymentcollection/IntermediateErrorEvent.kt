/*
 * Hardware listener event that wraps an IntermediateTransactionError from the EMV package.
 */
package com.stripe.core.paymentcollection

import com.stripe.hardware.emv.IntermediateTransactionError

internal data class IntermediateErrorEvent(
    val error: IntermediateTransactionError,
) : HardwareListenerEvent()

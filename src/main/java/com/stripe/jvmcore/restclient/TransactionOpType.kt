/*
 * Lists the operation kinds that setRequestId associates a request id with.
 */
package com.stripe.jvmcore.restclient

enum class TransactionOpType {
    ACTIVATION,

    CONFIRM_PAYMENT_INTENT,

    CONFIRM_INTERAC_REFUND,

    CONFIRM_SETUP_INTENT,

    CONFIRM_REUSABLE_CARD,
}

package com.stripe.jvmcore.restclient

/**
 * Request ids are stored separately for each operation type.
 */
interface CoreTransactionRepository {
    /**
     * Integration type in use for this repository
     */
    abstract var integrationType: IntegrationType

    /**
     * Sets the request id for the given operation type
     */
    abstract fun setRequestId(
        opType: TransactionOpType,
        requestId: String,
    )

}

/*
 * Runs reader discovery and connection, payment, setup-intent, refund, update and display calls
 * through one single-thread executor, each wrapped in an Operation object. Every public method
 * except listLocations either builds an operation and queues it with enqueueOperation or throws or
 * returns at once. Before running a new operation, the executor task first disposes of whatever is
 * still recorded in operationInProgress. ExternalOperation logs each request's start and end and
 * routes TerminalException into the caller's callback; CancelableOperation adds the cancel path
 * behind the returned Cancelable handles. The shared state is operationInProgress and
 * previousOperationInProgress, and refund processing relies on the latter to find the refund
 * parameters collected just before.
 */
package com.stripe.stripeterminal

import com.google.common.annotations.VisibleForTesting
import com.stripe.core.currency.Amount
import com.stripe.core.stripeterminal.log.Log
import com.stripe.core.transaction.ChargeAttempt
import com.stripe.core.transaction.TransactionRepository
import com.stripe.stripeterminal.api.ApiClient
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.ErrorCallback
import com.stripe.stripeterminal.external.callable.GenerateRegistrationCodeCallback
import com.stripe.stripeterminal.external.callable.LocationListCallback
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.PaymentMethodCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.RefundCallback
import com.stripe.stripeterminal.external.callable.SetupIntentCallback
import com.stripe.stripeterminal.external.models.Cart
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.ListLocationsParameters
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentParameters
import com.stripe.stripeterminal.external.models.PaymentMethod
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.ReadReusableCardParameters
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.Refund
import com.stripe.stripeterminal.external.models.RefundParameters
import com.stripe.stripeterminal.external.models.RegistrationCode
import com.stripe.stripeterminal.external.models.SetupIntent
import com.stripe.stripeterminal.external.models.SetupIntentCancellationParameters
import com.stripe.stripeterminal.external.models.SetupIntentParameters
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.internal.common.Adapter
import com.stripe.stripeterminal.internal.common.ChargeAttemptManager
import com.stripe.stripeterminal.internal.common.PaymentMethodCollectionType
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.UpdaterController
import com.stripe.stripeterminal.internal.common.callable.ProxyReaderListener
import com.stripe.stripeterminal.internal.models.PaymentMethodData
import com.stripe.stripeterminal.log.SdkRequest
import com.stripe.stripeterminal.log.SdkResponse
import com.stripe.stripeterminal.resourcerepository.ProxyResourceRepository
import java.util.Date
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Injected as a singleton, so all callers share one queue and one in-progress slot; the status
 * properties below read through to statusManager on each access and keep no copy.
 */
@Singleton
class TerminalSession @Inject constructor(
    internal val adapter: Adapter,
    private val apiClient: ApiClient,
    private val locationValidator: LocationServicesValidator,
    internal val statusManager: TerminalStatusManager,
    private val connectionTokenManager: ConnectionTokenManager,
    private val sessionTokenManager: SessionTokenManager,
    private val proxyResourceRepository: ProxyResourceRepository,
    private val chargeAttemptManager: ChargeAttemptManager,
    private val transactionRepository: TransactionRepository,
    private val updaterController: UpdaterController
) {
    /**
     * One worker thread means queued operations run strictly one after another in submission
     * order, and an operation that blocks inside the adapter holds up everything queued after it.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later listLocations
     * requests can still run.
     */
    private val apiRequestScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Written by ConnectReaderOperation from the activation response and reset to null by
     * clearCachedCredentials.
     */
    var accountId: String? = null
    /**
     * Set only in Operation.onSuccess to the operation that just succeeded, so a failed operation
     * leaves the last success in place; ProcessRefundOperation checks it to find the collected
     * refund.
     */
    private var previousOperationInProgress: Operation = NullOperation()
    /**
     * NullOperation marks the idle state; operations put themselves back to NullOperation when
     * they succeed, fail or are cancelled.
     */
    private var operationInProgress: Operation = NullOperation()

    val connectedReader: Reader?
        get() = statusManager.connectedReader

    val connectionStatus: ConnectionStatus
        get() = statusManager.connectionStatus

    val paymentStatus: PaymentStatus
        get() = statusManager.paymentStatus

    fun cancelPaymentIntent(
        intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) {
        enqueueOperation(CancelPaymentIntentOperation(intent, callback))
    }

    /**
     * Only the account id and session tokens are dropped; a connected reader stays connected and
     * connectionTokenManager is left alone.
     */
    fun clearCachedCredentials() {
        accountId = null
        sessionTokenManager.clear()
    }

    fun clearReaderDisplay(callback: Callback) {
        enqueueOperation(ClearReaderDisplayOperation(callback))
    }

    fun collectPaymentMethod(
        intent: PaymentIntent,
        callback: PaymentIntentCallback
    ): Cancelable {
        val operation = CollectPaymentMethodOperation(intent, callback)
        enqueueOperation(operation)
        // The fully qualified class wraps the operation so the caller can cancel it; it is
        // returned as the imported Cancelable interface.
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun collectRefundPaymentMethod(
        refundParams: RefundParameters,
        callback: Callback
    ): Cancelable {
        val operation = CollectRefundPaymentMethodOperation(refundParams, callback)
        enqueueOperation(operation)
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun collectSetupIntentPaymentMethod(
        intent: SetupIntent,
        customerConsentCollected: Boolean,
        callback: SetupIntentCallback
    ): Cancelable {
        val operation = CollectSetupIntentPaymentMethodOperation(intent, customerConsentCollected, callback)
        enqueueOperation(operation)
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun confirmSetupIntent(
        intent: SetupIntent,
        callback: SetupIntentCallback
    ) {
        enqueueOperation(ConfirmSetupIntentOperation(intent, callback))
    }

    fun connectReader(
        reader: Reader,
        config: ConnectionConfiguration,
        listener: ProxyReaderListener = ProxyReaderListener(),
        callback: ReaderCallback
    ) {
        // Runs on the caller's thread before queueing, so an active discovery is told to stop at
        // once, not after earlier queued work finishes.
        adapter.cancelDiscoverReaders(true)
        enqueueOperation(ConnectReaderOperation(reader, config, listener, callback))
    }

    fun createPaymentIntent(
        params: PaymentIntentParameters,
        callback: PaymentIntentCallback
    ) {
        enqueueOperation(CreatePaymentIntentOperation(params, callback))
    }

    fun createSetupIntent(
        params: SetupIntentParameters,
        callback: SetupIntentCallback
    ) {
        enqueueOperation(CreateSetupIntentOperation(params, callback))
    }

    fun cancelSetupIntent(
        setupIntent: SetupIntent,
        params: SetupIntentCancellationParameters,
        callback: SetupIntentCallback
    ) {
        enqueueOperation(CancelSetupIntentOperation(setupIntent, params, callback))
    }

    fun disconnectReader(callback: Callback) {
        enqueueOperation(DisconnectReaderOperation(callback))
    }

    fun listLocations(
        parameters: ListLocationsParameters,
        callback: LocationListCallback
    ) {
        // Bypasses the executor entirely, so this request can overlap queued operations, never
        // touches operationInProgress, and calls the callback from an IO thread.
        apiRequestScope.launch {
            try {
                val response = apiClient.listLocations(parameters, connectionTokenManager.token)
                callback.onSuccess(response.locations, response.hasMore)
            } catch (e: TerminalException) {
                callback.onFailure(e)
            } catch (e: Throwable) {
                callback.onFailure(
                    TerminalException(
                        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "Unknown error listing locations from API"
                    )
                )
            }
        }
    }

    fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: DiscoveryListener,
        callback: Callback
    ): Cancelable {
        val operation = DiscoverReadersOperation(config, listener, callback)
        enqueueOperation(operation)
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun generateRegistrationCode(
        callback: GenerateRegistrationCodeCallback
    ) {
        enqueueOperation(GenerateRegistrationCodeOperation(callback))
    }

    fun installAvailableUpdate() {
        // The missing-reader check throws on the caller's thread, not through a callback, because
        // no operation or callback exists yet at this point.
        val connectedReader = statusManager.connectedReader
        if (connectedReader == null) {
            throw TerminalException(
                TerminalException.TerminalErrorCode.NOT_CONNECTED_TO_READER,
                "No connected reader"
            )
        }

        val availableUpdate = connectedReader.availableUpdate
        if (availableUpdate == null) {
            // With nothing to install, the status manager is told the install finished right away,
            // and no operation is queued.
            statusManager.finishInstallingUpdate(null, null)
        } else {
            // False asks for every pending update, not only required ones; the connect path sets
            // true for the same object.
            availableUpdate.setOnlyInstallRequiredUpdates(false)
            val callback = InstallAvailableUpdateCallback(connectedReader, this, availableUpdate)
            val operation = InstallUpdateOperation(statusManager.connectedReader?.availableUpdate, callback)
            // The update and its cancel handle are registered before queueing, so a cancel that
            // arrives while the operation waits sets canceled and its execute then skips the
            // install.
            statusManager.startInstallingUpdate(
                availableUpdate,
                com.stripe.stripeterminal.callable.Cancelable(operation)
            )
            enqueueOperation(operation)
        }
    }

    fun processPayment(
        intent: PaymentIntent,
        callback: PaymentIntentCallback
    ): Cancelable {
        val operation = ProcessPaymentOperation(intent, callback)
        enqueueOperation(operation)
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun processRefund(
        callback: RefundCallback
    ) {
        // Takes no parameters because the refund amount and charge come from the
        // CollectRefundPaymentMethodOperation that must have succeeded just before.
        enqueueOperation(ProcessRefundOperation(callback))
    }

    fun readReusableCard(
        params: ReadReusableCardParameters,
        callback: PaymentMethodCallback
    ): Cancelable {
        val operation = ReadReusableCardOperation(params, callback)
        enqueueOperation(operation)
        return com.stripe.stripeterminal.callable.Cancelable(operation)
    }

    fun retrievePaymentIntent(
        clientSecret: String,
        callback: PaymentIntentCallback
    ) {
        enqueueOperation(RetrievePaymentIntentOperation(clientSecret, callback))
    }

    fun setReaderDisplay(cart: Cart, callback: Callback) {
        enqueueOperation(SetReaderDisplayOperation(cart, callback))
    }

    @VisibleForTesting
    fun reset() {
        previousOperationInProgress = NullOperation()
        operationInProgress = NullOperation()
    }

    /**
     * Every queued call goes through here, and the submitted task runs later on the executor
     * thread, never on the caller's.
     */
    private fun enqueueOperation(operation: Operation) {
        executor.submit {
            // If something is still marked in progress, an internal one such as NullOperation gets
            // its empty cancel, while an external one is failed with UNEXPECTED_SDK_ERROR, which
            // reaches its caller's callback.
            operationInProgress.let {
                if (it is InternalOperation) {
                    it.cancel()
                } else {
                    it.onFailure(
                        TerminalException(
                            TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            "Operation in progress wasn't completed before starting new operation"
                        )
                    )
                }
            }
            // Assigned before run so the operation's own onSuccess and onFailure reset this same
            // slot, and so failures below are reported to it.
            operationInProgress = operation
            // ExternalOperation.run catches only TerminalException, so any other throwable lands
            // here, is logged and is sent to operationInProgress as UNEXPECTED_SDK_ERROR with the
            // throwable's message. If the operation had already succeeded and its callback then
            // threw, the slot is NullOperation by now and the error is only logged.
            try {
                operation.run()
            } catch (e: Throwable) {
                LOGGER.e(e)
                operationInProgress.onFailure(
                    TerminalException(
                        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        e.message ?: "Unexpected failure"
                    )
                )
            }
        }
    }

    /**
     * Failure paths call this, and the caught TerminalException is only logged so that the
     * original failure is still reported afterwards; other throwables are not caught here.
     */
    private fun emergencyDisconnectReader() {
        try {
            adapter.disconnectReader()
        } catch (e: TerminalException) {
            LOGGER.w(e)
        }
    }

    /**
     * Holds the lifecycle flags shared by all operations: started is set when run begins, and
     * completed is set only by onSuccess, so a failed operation still counts as not completed.
     */
    internal abstract inner class Operation {
        var completed = false
        var started = false

        internal open fun run() {
            started = true
        }

        internal open fun onFailure(e: TerminalException) {
            LOGGER.e(e)
            operationInProgress = NullOperation()
        }

        internal open fun onSuccess() {
            completed = true
            // Records this operation for ProcessRefundOperation's check before the slot is reset
            // to idle.
            previousOperationInProgress = operationInProgress
            operationInProgress = NullOperation()
        }
    }

    /**
     * The empty cancel lets enqueueOperation replace an idle marker without reporting anything.
     */
    internal open inner class InternalOperation : Operation() {
        fun cancel() {
        }
    }

    /**
     * Keeps the caller's callback as the base ErrorCallback; each subclass's success method casts
     * it back to the concrete type it was built with.
     */
    internal abstract inner class ExternalOperation(val callback: ErrorCallback) : Operation() {
        val isCompleted: Boolean
            get() = completed

        override fun run() {
            super.run()
            // The start log comes after the started flag, and each path out of execute writes a
            // matching endOperation under the same IDENTIFIER.
            LOGGER.startOperation(sdkRequest(), IDENTIFIER)
            try {
                execute()
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        /**
         * Base state is reset and the end logged before subclasses invoke the caller's success
         * callback, so the callback sees the session idle.
         */
        internal open fun onSuccess(response: SdkResponse) {
            super.onSuccess()
            LOGGER.endOperation(response, IDENTIFIER)
        }

        override fun onFailure(e: TerminalException) {
            super.onFailure(e)
            // An expired session makes the stored session tokens useless, so they are cleared and
            // the reader is disconnected before the caller is told.
            if (e.errorCode == TerminalException.TerminalErrorCode.SESSION_EXPIRED) {
                sessionTokenManager.clear()
                emergencyDisconnectReader()
            }
            LOGGER.endOperation(SdkResponse.failure(e), IDENTIFIER)
            callback.onFailure(e)
        }

        abstract fun sdkRequest(): SdkRequest

        abstract fun execute()
    }

    /**
     * Adds cancellation to external operations; the Cancelable handle given to the caller drives
     * startCancel, and the reader-facing work lives in executeIfNotCanceled.
     */
    internal abstract inner class CancelableOperation(callback: ErrorCallback) :
        ExternalOperation(callback) {
        /**
         * Becomes true only when cancel arrives before run; execute then skips the work.
         */
        var canceled = false
        /**
         * onCancelSuccess and onCancelFailure dereference this with !!, so they are only reached
         * after startCancel has stored it.
         */
        private var cancellationCallback: Callback? = null

        /**
         * The base handles three cases: not yet started means it succeeds at once and marks the
         * operation canceled; already completed means CANCEL_FAILED; started but unfinished does
         * nothing here and is left to the subclass override.
         */
        internal open fun startCancel(callback: Callback) {
            cancellationCallback = callback
            if (!started) {
                canceled = true
                cancellationCallback!!.onSuccess()
            } else {
                if (completed) {
                    cancellationCallback!!.onFailure(
                        TerminalException(
                            TerminalException.TerminalErrorCode.CANCEL_FAILED,
                            "Operation completed before it could be canceled"
                        )
                    )
                }
            }
        }

        fun onCancelSuccess() {
            // Clearing the slot keeps the next queued operation from treating this one as still
            // running.
            operationInProgress = NullOperation()
            cancellationCallback!!.onSuccess()
        }

        fun onCancelFailure(e: TerminalException) {
            cancellationCallback!!.onFailure(e)
        }

        /**
         * A cancelled-before-start operation logs a canceled end and goes idle without calling the
         * caller's callback; only the cancellation callback was told, in startCancel.
         */
        override fun execute() {
            if (!canceled) {
                executeIfNotCanceled()
            } else {
                operationInProgress = NullOperation()
                LOGGER.endOperation(SdkResponse.canceled(), IDENTIFIER)
            }
        }

        /**
         * If cancel was requested but the work still finished, the cancellation callback gets
         * CANCEL_FAILED; with no cancel requested the safe call does nothing.
         */
        override fun onSuccess(response: SdkResponse) {
            super.onSuccess(response)
            cancellationCallback?.onFailure(
                TerminalException(
                    TerminalException.TerminalErrorCode.CANCEL_FAILED,
                    "Operation completed before it could be canceled"
                )
            )
        }

        abstract fun executeIfNotCanceled()
    }

    /**
     * Idle marker stored in both slots when no operation is active.
     */
    private inner class NullOperation : InternalOperation()

    private inner class ReadReusableCardOperation(
        private val params: ReadReusableCardParameters,
        callback: PaymentMethodCallback
    ) : CancelableOperation(callback) {
        /**
         * Stays null until the adapter returns card data; startCancel uses it to decide whether
         * cancelling is still possible.
         */
        private var paymentMethodData: PaymentMethodData? = null

        override fun executeIfNotCanceled() {
            val connectedReader = statusManager.connectedReader
            if (connectedReader != null) {
                // Only WISEPAD_3 readers are rejected; with no connected reader the check passes
                // and the adapter call decides.
                if (connectedReader.deviceType == DeviceType.WISEPAD_3) {
                    throw TerminalException(
                        TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
                        "This operation is not supported for this reader type"
                    )
                }
            }
            locationValidator.validateLocationServices()
            // The status moves to waiting for input before the blocking card read starts.
            statusManager.waitForInput()
            paymentMethodData = adapter.readReusableCard()
            // The payment method is built from the caller's parameters plus the data just read
            // from the card.
            onSuccess(proxyResourceRepository.createCardPaymentMethod(params, paymentMethodData!!))
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.readReusableCard()
        }

        /**
         * Before card data arrives, collection is cancelled on the adapter and the payment flow
         * ended; once data exists, the cancel fails with CANCEL_FAILED.
         */
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            if (paymentMethodData == null) {
                adapter.cancelCollectPaymentMethod()
                statusManager.endPaymentFlow()
                onCancelSuccess()
            } else {
                onCancelFailure(
                    TerminalException(
                        TerminalException.TerminalErrorCode.CANCEL_FAILED,
                        "Too late to cancel this operation"
                    )
                )
            }
        }

        /**
         * Here the caller's failure callback runs before the payment flow ends, because super
         * reports first.
         */
        override fun onFailure(e: TerminalException) {
            super.onFailure(e)
            statusManager.endPaymentFlow()
        }

        fun onSuccess(paymentMethod: PaymentMethod) {
            super.onSuccess(SdkResponse.success(paymentMethod))
            (callback as PaymentMethodCallback).onSuccess(paymentMethod)
        }
    }

    internal inner class ConfirmSetupIntentOperation(
        private val intent: SetupIntent,
        callback: SetupIntentCallback
    ) : ExternalOperation(callback) {
        override fun execute() {
            val connectedReader = statusManager.connectedReader
            if (connectedReader != null) {
                // Only COTS_DEVICE readers are rejected for confirmation; with no reader the check
                // passes.
                if (connectedReader.deviceType == DeviceType.COTS_DEVICE) {
                    throw TerminalException(
                        TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
                        "This operation is not supported for this reader type"
                    )
                }
            }
            // Confirmation uses the payment the adapter collected earlier, a handler bound to this
            // session, and the adapter's flag for recollecting right away when strong customer
            // authentication is required.
            val intent = proxyResourceRepository.confirmSetupIntent(
                intent,
                adapter.collectiblePayment(),
                ConfirmedSetupIntentHandler(this@TerminalSession),
                adapter.immediateRecollectForSca
            )
            // The payment flow ends once confirmation returns and before success is reported.
            statusManager.endPaymentFlow()
            onSuccess(intent)
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.confirmSetupIntent(intent)
        }

        fun onSuccess(confirmedIntent: SetupIntent) {
            super.onSuccess(SdkResponse.success(confirmedIntent))
            (callback as SetupIntentCallback).onSuccess(confirmedIntent)
        }
    }

    private inner class CancelPaymentIntentOperation(
        private val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : ExternalOperation(callback) {
        /**
         * Goes straight to the API with no reader involvement.
         */
        override fun execute() {
            onSuccess(apiClient.cancelPaymentIntent(intent))
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.cancelPaymentIntent(intent)
        }

        fun onSuccess(canceledIntent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(canceledIntent))
            (callback as PaymentIntentCallback).onSuccess(canceledIntent)
        }
    }

    private inner class ClearReaderDisplayOperation(callback: Callback) : ExternalOperation(callback) {
        override fun execute() {
            adapter.clearReaderDisplay()
            onSuccess()
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.clearReaderDisplay()
        }

        /**
         * The no-arg onSuccess is overridden so that both the execute path and base dispatch reach
         * the logging success path and the caller's callback.
         */
        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class CollectPaymentMethodOperation(
        private val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            locationValidator.validateLocationServices()
            statusManager.waitForInput()
            // The collection type depends on the charge attempt. If chargeAttemptManager holds an
            // ExtendedAttempt whose id equals this intent's id, the reader collects for strong
            // customer authentication; for any other attempt or id, it collects a normal sale for
            // the intent's amount.
            onSuccess(
                adapter.collectPaymentMethod(
                    if (isCollectionForSca) {
                        PaymentMethodCollectionType.StrongCustomerAuthentication(
                            Amount(intent.amount, intent.currency ?: "")
                        )
                    } else {
                        PaymentMethodCollectionType.Sale(
                            Amount(intent.amount, intent.currency ?: "")
                        )
                    }
                )
            )
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.collectPaymentMethod(intent)
        }

        /**
         * Acts only mid-run; before start and after completion, the base startCancel has already
         * answered the cancellation callback.
         */
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            if (started && !completed) {
                adapter.cancelCollectPaymentMethod()
                statusManager.endPaymentFlow()
                onCancelSuccess()
            }
        }

        /**
         * Ends the payment flow before super reports the failure to the caller.
         */
        override fun onFailure(e: TerminalException) {
            statusManager.endPaymentFlow()
            super.onFailure(e)
        }

        fun onSuccess(paymentMethodData: PaymentMethodData) {
            // The success log is written before the collected data is attached;
            // ProcessPaymentOperation later requires paymentMethodData to be non-null.
            super.onSuccess(SdkResponse.success(intent))
            intent.paymentMethodData = paymentMethodData
            (callback as PaymentIntentCallback).onSuccess(intent)
        }

        /**
         * Recomputed on each read from the manager's current charge attempt, not cached.
         */
        private val isCollectionForSca: Boolean
            get() {
                val chargeAttempt = chargeAttemptManager.chargeAttempt
                return chargeAttempt is ChargeAttempt.ExtendedAttempt && chargeAttempt.id == intent.id
            }
    }

    private inner class CollectRefundPaymentMethodOperation(
        val refundParams: RefundParameters,
        callback: Callback
    ) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            locationValidator.validateLocationServices()
            statusManager.waitForInput()
            // The adapter's return value is discarded; ProcessRefundOperation later reads the
            // collected payment through adapter.collectiblePayment().
            adapter.collectPaymentMethod(
                PaymentMethodCollectionType.Refund(
                    Amount(refundParams.amount, refundParams.currency),
                    refundParams.chargeId
                )
            )
            onSuccess()
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.collectRefundPaymentMethod(refundParams)
        }

        /**
         * Unlike the payment variant, this cancels on the adapter and reports cancel success
         * whatever the started and completed flags say.
         */
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            adapter.cancelCollectPaymentMethod()
            statusManager.endPaymentFlow()
            onCancelSuccess()
        }

        override fun onFailure(e: TerminalException) {
            statusManager.endPaymentFlow()
            super.onFailure(e)
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class CollectSetupIntentPaymentMethodOperation(
        private val intent: SetupIntent,
        private val customerConsentCollected: Boolean,
        callback: SetupIntentCallback
    ) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            // Consent is checked before location services or the reader are touched, so a missing
            // consent fails without any reader interaction.
            if (!customerConsentCollected) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.CUSTOMER_CONSENT_REQUIRED,
                    "This command requires cardholder consent to be collected before it can take place"
                )
            }
            locationValidator.validateLocationServices()
            statusManager.waitForInput()
            onSuccess(
                adapter.collectPaymentMethod(
                    if (isCollectionForSca) {
                        PaymentMethodCollectionType.StrongCustomerAuthentication(
                            Amount(0, "usd")
                        )
                    } else {
                        PaymentMethodCollectionType.SetupIntent(intent.id)
                    }
                )
            )
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.collectSetupIntentPaymentMethod(intent)
        }

        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            // Acts whenever the operation has not completed, including the not-started case the
            // base already answered.
            if (!completed) {
                adapter.cancelCollectPaymentMethod()
                statusManager.endPaymentFlow()
                onCancelSuccess()
            }
        }

        override fun onFailure(e: TerminalException) {
            statusManager.endPaymentFlow()
            super.onFailure(e)
        }

        private fun onSuccess(paymentMethodData: PaymentMethodData) {
            // Calls the inherited onSuccess(SdkResponse) to log and reset state before attaching
            // data and notifying the caller.
            onSuccess(SdkResponse.success(intent))
            intent.paymentMethodData = paymentMethodData
            (callback as SetupIntentCallback).onSuccess(intent)
        }

        private val isCollectionForSca: Boolean
            get() {
                val chargeAttempt = chargeAttemptManager.chargeAttempt
                return chargeAttempt is ChargeAttempt.ExtendedAttempt && chargeAttempt.id == intent.id
            }
    }

    internal inner class ConnectReaderOperation(
        private val reader: Reader,
        private val config: ConnectionConfiguration,
        private val listener: ProxyReaderListener,
        callback: ReaderCallback
    ) : ExternalOperation(callback) {
        override fun execute() {
            // The listener is checked against this reader before any connection work starts.
            listener.assertRequiredListener(reader)
            // Connecting requires NOT_CONNECTED; this error code is exempt from the emergency
            // disconnect in onFailure, so an existing connection is left alone.
            if (connectionStatus != ConnectionStatus.NOT_CONNECTED) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER,
                    "You must disconnect from reader before starting a new connection."
                )
            }

            // This local shadows the constructor property; below, this.reader is the argument
            // passed in and reader is the adapter's connected result.
            val reader = adapter.connectReader(reader, config)
            statusManager.setReaderListener(listener)

            // Activation runs only when the transaction repository says the terminal needs it;
            // otherwise accountId and tokens keep their previous values.
            if (transactionRepository.terminalActivationNeeded) {
                val tokenAndRefresh = connectionTokenManager.tokenAndRefresh
                val response = proxyResourceRepository.activateReader(reader, tokenAndRefresh, config)
                val accountId = response.accountRef?.storeId
                // Fetch the Location from the API if necessary
                val location = if (this.reader.location?.id != accountId && accountId != null) {
                    try {
                        apiClient.retrieveLocation(accountId, tokenAndRefresh)
                    } catch (e: Throwable) {
                        LOGGER.w(e, "Error fetching location after reader activation.")
                        null
                    }
                } else {
                    this.reader.location
                }
                // Session tokens go to both the session token manager and the transaction
                // repository, so later API and transaction calls see the same session.
                this@TerminalSession.accountId = response.accountId
                sessionTokenManager.setStripeSessionToken(response.stripeSessionToken)
                sessionTokenManager.setRpcSessionToken(response.rpcSessionToken)
                transactionRepository.setRpcSessionToken(response.rpcSessionToken)
                reader.activate(response.readerId, response.stripeSessionToken, location)
                LOGGER.i(null, "reader_id", reader.id)
            }

            // Only these three device types are checked for updates during connect.
            if (listOf(DeviceType.WISEPAD_3, DeviceType.CHIPPER_2X, DeviceType.STRIPE_M2).contains(this.reader.deviceType)) {
                val update = adapter.checkForUpdate(true)
                update?.setOnlyInstallRequiredUpdates(true)
                update?.let {
                    // An update whose requiredAt is already past is installed inline on the
                    // executor thread with run(), so the connect succeeds only after the install;
                    // queueing it instead would start it only after this task ends.
                    if (it.requiredAt.before(Date())) {
                        val operation = InstallUpdateOperation(it, ConnectReaderUpdateCallback(this@TerminalSession, reader, it))
                        this@TerminalSession.statusManager.startInstallingUpdate(
                            it,
                            com.stripe.stripeterminal.callable.Cancelable(operation)
                        )
                        operation.run()
                    } else {
                        // An update that is not yet required is only recorded on the reader and
                        // reported, leaving installAvailableUpdate to install it later.
                        this@TerminalSession.statusManager.connectedReader?.setAvailableUpdate(it)
                        this@TerminalSession.statusManager.reportUpdateAvailable(it)
                    }
                }
            }

            onSuccess(reader)
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.connectReader(reader)
        }

        /**
         * Any failure other than already-connected disconnects the adapter, so a partly set-up
         * connection is not left open.
         */
        override fun onFailure(e: TerminalException) {
            if (e.errorCode != TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER) {
                emergencyDisconnectReader()
            }
            super.onFailure(e)
        }

        fun onSuccess(reader: Reader) {
            super.onSuccess(SdkResponse.success(reader))
            // The status becomes ready for payment before the caller's callback sees the reader.
            statusManager.readyForPayment()
            (callback as ReaderCallback).onSuccess(reader)
        }
    }

    private inner class CreatePaymentIntentOperation(
        private val params: PaymentIntentParameters,
        callback: PaymentIntentCallback
    ) : ExternalOperation(callback) {
        override fun execute() {
            // The intent is created through the proxy repository, whose backing repository
            // DiscoverReadersOperation selects.
            onSuccess(proxyResourceRepository.createPaymentIntent(params))
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.createPaymentIntent(params)
        }

        fun onSuccess(intent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(intent))
            (callback as PaymentIntentCallback).onSuccess(intent)
        }
    }

    private inner class CreateSetupIntentOperation(
        private val params: SetupIntentParameters,
        callback: SetupIntentCallback
    ) : ExternalOperation(callback) {
        override fun execute() {
            onSuccess(proxyResourceRepository.createSetupIntent(params))
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.createSetupIntent(params)
        }

        fun onSuccess(intent: SetupIntent) {
            super.onSuccess(SdkResponse.success(intent))
            (callback as SetupIntentCallback).onSuccess(intent)
        }
    }

    private inner class CancelSetupIntentOperation(
        private val intent: SetupIntent,
        private val params: SetupIntentCancellationParameters,
        callback: SetupIntentCallback
    ) : ExternalOperation(callback) {
        override fun execute() {
            onSuccess(apiClient.cancelSetupIntent(intent, params))
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.cancelSetupIntent(intent, params)
        }

        private fun onSuccess(intent: SetupIntent) {
            // Logs a success with no payload, unlike the other intent operations, then passes the
            // cancelled intent to the caller.
            super.onSuccess(SdkResponse.success())
            (callback as SetupIntentCallback).onSuccess(intent)
        }
    }

    private inner class DisconnectReaderOperation(callback: Callback) : ExternalOperation(callback) {
        override fun execute() {
            // Disconnect failures arrive as TerminalException and go through
            // ExternalOperation.onFailure to the callback.
            adapter.disconnectReader()
            onSuccess()
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.disconnectReader()
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class DiscoverReadersOperation(
        private val config: DiscoveryConfiguration,
        private val listener: DiscoveryListener,
        callback: Callback
    ) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            // Discovery requires NOT_CONNECTED, the same condition connect checks.
            if (connectionStatus != ConnectionStatus.NOT_CONNECTED) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER,
                    "You must disconnect from reader before discovering readers."
                )
            }
            // After discovery starts, the resource repository is configured from the same config
            // and the adapter becomes the charge-attempt listener, so later intent and collection
            // calls depend on discovery having run.
            adapter.discoverReaders(config, listener)
            proxyResourceRepository.setResourceRepository(config)
            chargeAttemptManager.setChargeAttemptListener(adapter)

            onSuccess()
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.discoverReaders(config)
        }

        /**
         * Cancels discovery on the adapter and reports success without checking the started or
         * completed flags.
         */
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            adapter.cancelDiscoverReaders(false)
            onCancelSuccess()
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class GenerateRegistrationCodeOperation(callback: GenerateRegistrationCodeCallback) : ExternalOperation(callback) {
        override fun execute() {
            // The code comes from the updater controller; no reader is needed.
            onSuccess(updaterController.generateRegistrationCode())
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.generateRegistrationCode()
        }

        fun onSuccess(registrationCode: RegistrationCode) {
            super.onSuccess(SdkResponse.success(registrationCode))
            (callback as GenerateRegistrationCodeCallback).onSuccess(registrationCode)
        }
    }

    /**
     * A null update still runs the reader check and then succeeds without installing anything.
     */
    private inner class InstallUpdateOperation(private val update: ReaderSoftwareUpdate?, callback: Callback) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            if (statusManager.connectedReader == null) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.NOT_CONNECTED_TO_READER,
                    "No connected reader on installAvailableUpdate call"
                )
            }
            update?.let { adapter.installUpdate(it) }
            onSuccess()
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.installUpdate()
        }

        /**
         * Only asks the adapter to stop; a cancelled install comes back through onFailure with
         * CANCELED.
         */
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            adapter.cancelInstallUpdate()
        }

        override fun onFailure(e: TerminalException) {
            // A CANCELED failure first answers the cancellation callback with success, then super
            // still reports the failure to the caller.
            if (e.errorCode == TerminalException.TerminalErrorCode.CANCELED) {
                onCancelSuccess()
            }
            super.onFailure(e)
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            // After a successful install, the connected reader's record is updated with the
            // installed update.
            update?.let { statusManager.connectedReader?.update(it) }
            (callback as Callback).onSuccess()
        }
    }

    internal inner class ProcessPaymentOperation(
        internal val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            // Processing needs paymentMethodData, which a successful CollectPaymentMethodOperation
            // attaches to the same intent object.
            if (intent.paymentMethodData == null) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.PROCESS_INVALID_PAYMENT_INTENT,
                    "The PaymentIntent is not ready for processing."
                )
            }
            statusManager.processing()
            // The repository drives confirmation, using a supplier over the adapter's collected
            // data, a confirm handler and a recollect handler bound to this operation, plus the
            // adapter's immediate recollect flag.
            onSuccess(
                proxyResourceRepository.processPayment(
                    intent,
                    PaymentIntentDataSupplier(adapter),
                    PaymentIntentConfirmHandler(this@TerminalSession),
                    PaymentIntentRecollectHandler(this@TerminalSession, this),
                    adapter.immediateRecollectForSca
                )
            )
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.processPayment(intent)
        }

        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            // A TerminalException from the adapter's cancel goes to the cancellation callback
            // instead of escaping startCancel.
            try {
                adapter.cancelCollectPaymentMethod()
                statusManager.endPaymentFlow()
                onCancelSuccess()
            } catch (e: TerminalException) {
                onCancelFailure(e)
            }
        }

        override fun onFailure(e: TerminalException) {
            super.onFailure(e)
            statusManager.endPaymentFlow()
        }

        fun onSuccess(confirmedIntent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(confirmedIntent))
            // The payment flow ends after base success handling and before the caller's callback.
            statusManager.endPaymentFlow()
            (callback as PaymentIntentCallback).onSuccess(confirmedIntent)
        }
    }

    internal inner class ProcessRefundOperation(callback: RefundCallback) : CancelableOperation(callback) {
        override fun executeIfNotCanceled() {
            // The status moves to processing before the precondition check, and onFailure ends the
            // flow again if the check fails.
            statusManager.processing()
            // The last successful operation must be the refund collection. For example,
            // collectRefundPaymentMethod followed by a successful setReaderDisplay and then
            // processRefund fails here with UNEXPECTED_OPERATION.
            if (previousOperationInProgress !is CollectRefundPaymentMethodOperation) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.UNEXPECTED_OPERATION,
                    "No refund has been collected yet"
                )
            }

            onSuccess(
                proxyResourceRepository.processRefund(
                    (previousOperationInProgress as CollectRefundPaymentMethodOperation).refundParams,
                    adapter.collectiblePayment(),
                    RefundHandler(this@TerminalSession)
                )
            )
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.processRefund()
        }

        override fun onFailure(e: TerminalException) {
            super.onFailure(e)
            statusManager.endPaymentFlow()
        }

        fun onSuccess(refund: Refund) {
            super.onSuccess(SdkResponse.success(refund))
            statusManager.endPaymentFlow()
            (callback as RefundCallback).onSuccess(refund)
        }
    }

    private inner class RetrievePaymentIntentOperation(private val clientSecret: String, callback: PaymentIntentCallback) :
        ExternalOperation(callback) {
        override fun execute() {
            onSuccess(
                if (sessionTokenManager.stripeSessionToken != null) {
                    apiClient.retrievePaymentIntent(clientSecret)
                } else {
                    apiClient.retrievePaymentIntent(clientSecret, connectionTokenManager.token)
                }
            )
        }

        override fun sdkRequest(): SdkRequest {
            return SdkRequest.retrievePaymentIntent()
        }

        fun onSuccess(intent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(intent))
            (callback as PaymentIntentCallback).onSuccess(intent)
        }
    }

    private inner class SetReaderDisplayOperation(val cart: Cart, callback: Callback) :
        ExternalOperation(callback) {
        override fun sdkRequest(): SdkRequest {
            return SdkRequest.setReaderDisplay(cart)
        }

        override fun execute() {
            // The cart is shown on the reader; errors arrive as TerminalException and go through
            // ExternalOperation.onFailure.
            adapter.setReaderDisplay(cart)
            onSuccess()
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    companion object {
        /**
         * Tag shared by every startOperation and endOperation log call, so start and end entries
         * pair up.
         */
        private const val IDENTIFIER = "sdk_operation"
        private val LOGGER: Log = Log.getLogger(TerminalSession::class.java)
    }
}

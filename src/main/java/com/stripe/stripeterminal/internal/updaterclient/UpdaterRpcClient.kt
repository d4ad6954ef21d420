/*
 * Wraps AidlRpcClient for the updater service so that binding, requests and unbinding all raise
 * TerminalException instead of AidlRpcException. A caller binds first, then makes requests whose
 * responses arrive through the listener, then closes the returned Closeable to unbind.
 */
package com.stripe.stripeterminal.internal.updaterclient

import com.squareup.wire.Message
import com.stripe.core.aidlrpc.AidlRpcErrorCode
import com.stripe.core.aidlrpc.AidlRpcException
import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.core.aidlrpc.AidlServers
import com.stripe.core.aidlrpc.AidlServices
import com.stripe.core.aidlrpcclient.AidlRpcClient
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import java.io.Closeable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UpdaterRpcClient @Inject constructor(
    private val updaterAidlRpcClient: AidlRpcClient
) {

    /**
     * Performs the actual service binding with the updater service.
     *
     * @return a [Closeable] that should be closed to unbind from the service once the caller no
     * longer needs to make requests.
     */
    fun bindToService(packageNameOverride: String? = null): Closeable {
        // A binding failure is thrown from here, so the Closeable is returned only after the bind
        // call returns without an exception.
        withTranslatedExceptions {
            updaterAidlRpcClient.bindToService(
                intentAction = "com.stripe.stripeterminal.internal.updaterclient.RPC_REQUEST",
                servicePackageName = packageNameOverride ?: AidlServers.Updater.packageName,
                serviceClassName = AidlServers.Updater.className
            )
        }
        // Closing this unbinds through the same exception translation, so unbind failures also
        // surface as TerminalException.
        return Closeable {
            unbindFromService()
        }
    }

    private fun unbindFromService() {
        withTranslatedExceptions {
            updaterAidlRpcClient.unbindFromService()
        }
    }

    fun makeRequest(
        service: AidlServices,
        method: String,
        message: Message<*, *>,
        listener: AidlRpcListener
    ) {
        // The service is sent by enum name. Only failures to send are thrown here, and the
        // response and any RPC errors arrive later through the listener.
        withTranslatedExceptions {
            updaterAidlRpcClient.makeRequest(
                service.name,
                method,
                message,
                listener
            )
        }
    }

    /**
     * All three AidlRpcException codes map to UNEXPECTED_SDK_ERROR and differ only in message
     * text. Exceptions of any other type pass through unchanged.
     */
    private fun withTranslatedExceptions(block: () -> Unit) {
        try {
            block()
        } catch (exception: AidlRpcException) {
            // Used as an expression, this when must cover every AidlRpcErrorCode value, so a new
            // code in that enum needs a branch here before this compiles.
            throw when (exception.errorCode) {
                AidlRpcErrorCode.CONNECTION_FAILURE ->
                    TerminalException(
                        errorCode = TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        errorMessage = "Failed to connect to updater with error: ${exception.message}"
                    )
                AidlRpcErrorCode.UNEXPECTED_DISCONNECT ->
                    TerminalException(
                        errorCode = TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        errorMessage = "Service unexpectedly disconnected with error: ${exception.message}"
                    )
                AidlRpcErrorCode.REQUEST_FAILURE ->
                    TerminalException(
                        errorCode = TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        errorMessage = "Failed to send request to updater with error: ${exception.message}"
                    )
            }
        }
    }
}

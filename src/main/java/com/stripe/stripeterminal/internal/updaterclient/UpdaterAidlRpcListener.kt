/*
 * Base AIDL listener that decodes the updater's RpcResponse envelope and passes each response to
 * one of two abstract callbacks. Subclasses receive either the payload bytes of a successful
 * response or a TerminalException. The transport error code is checked first and the application
 * error code second. Any exception thrown while a subclass handles the payload is turned into a
 * TerminalException as well.
 */
package com.stripe.stripeterminal.internal.updaterclient

import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.core.stripeterminal.log.Log
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcResponse
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode

/**
 * Implementation to handle connection completion on [UpdaterRpcClient] connections.
 */
internal abstract class UpdaterAidlRpcListener : AidlRpcListener.Stub() {

    companion object {
        private val LOGGER = Log.getLogger(UpdaterAidlRpcListener::class.java)
    }

    override fun onComplete(completeBytes: ByteArray) {
        LOGGER.d("onComplete")

        // This decode is outside the try block, so malformed envelope bytes throw out of
        // onComplete and do not reach handleException.
        val response = RpcResponse.ADAPTER.decode(completeBytes)

        // A non-OK rpc_error_code yields an "RPC error" message whatever app_error_code holds,
        // because the application code is only read once the transport code is RPC_OK.
        if (response.rpc_error_code == RpcEC.RPC_OK) {
            if (response.app_error_code == ApplicationEC.OK) {
                // Successful response, handle it
                try {
                    handleResponseContent(response.content.toByteArray())
                } catch (e: Exception) {
                    LOGGER.e("unexpected exception handling response", e)
                    handleException(
                        TerminalException(
                            errorCode = TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            errorMessage = "Unexpected error when handling response ${e.message}"
                        )
                    )
                }
            } else {
                // Application-level failures are reported as READER_COMMUNICATION_ERROR and carry
                // both the app code and the response's error text.
                handleException(
                    TerminalException(
                        TerminalErrorCode.READER_COMMUNICATION_ERROR,
                        "RPC application error ${response.app_error_code} with message ${response.error}"
                    )
                )
            }
        } else {
            handleException(
                TerminalException(
                    TerminalErrorCode.READER_COMMUNICATION_ERROR,
                    "RPC error ${response.rpc_error_code} with message ${response.error}"
                )
            )
        }
    }

    /**
     * Handle errors returned by the updater or raised while handling its response.
     */
    abstract fun handleException(e: TerminalException)

    /**
     * Handle the content of a successful response from the updater.
     */
    abstract fun handleResponseContent(result: ByteArray)
}

/*
 * Fetches a registration code from the updater app installed on this device over an AIDL RPC and
 * returns it synchronously. It picks the first installed updater package and binds to that
 * package's service through UpdaterRpcClient. It then sends a GenerateRegistrationCodeRequest and
 * blocks the calling thread until the listener completes a CompletableDeferred, either with the
 * decoded response or with a TerminalException. `use` closes the binding whether the call returns
 * or throws.
 */
package com.stripe.stripeterminal.internal.updaterclient

import android.content.pm.PackageManager
import com.stripe.core.aidlrpc.AidlServices
import com.stripe.core.aidlrpc.registration.RegistrationMethods
import com.stripe.proto.api.ipc.GenerateRegistrationCodeRequest
import com.stripe.proto.api.ipc.GenerateRegistrationCodeResponse
import com.stripe.stripeterminal.external.models.RegistrationCode
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.internal.common.UpdaterController
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AidlUpdaterController @Inject constructor(
    private val updaterRpcClient: UpdaterRpcClient,
    private val packageManager: PackageManager
) : UpdaterController {

    override fun generateRegistrationCode(): RegistrationCode {
        // Packages are checked in list order, so the first entry wins when both are installed. If
        // neither is installed, UNSUPPORTED_OPERATION is thrown before any binding is attempted.
        val updaterPackageName = PackageUtils.getFirstInstalledPackageName(
            packageNames = listOf("com.stripe.updater.sunmi", "com.stripe.updater"),
            packageManager = packageManager
        ) ?: throw TerminalException(
            TerminalErrorCode.UNSUPPORTED_OPERATION,
            "`generateRegistrationCode` requires the Terminal SDK to be running directly on a reader device"
        )

        // The Closeable from bindToService unbinds when it is closed, and `use` closes it after
        // the block returns or after await rethrows.
        return updaterRpcClient.bindToService(updaterPackageName).use {
            // The deferred carries the result from the listener callbacks back to this synchronous
            // method, and only its first completion takes effect.
            val registrationDeferred = CompletableDeferred<GenerateRegistrationCodeResponse>()

            updaterRpcClient.makeRequest(
                AidlServices.RegistrationService,
                RegistrationMethods.GENERATE_REGISTRATION_CODE.name,
                GenerateRegistrationCodeRequest(),
                object : UpdaterAidlRpcListener() {
                    override fun handleResponseContent(result: ByteArray) {
                        val response = GenerateRegistrationCodeResponse.ADAPTER.decode(result)
                        registrationDeferred.complete(response)
                    }

                    override fun handleException(e: TerminalException) {
                        registrationDeferred.completeExceptionally(e)
                    }
                }
            )

            // This waits with no timeout until one of the listener callbacks completes the
            // deferred. An exceptional completion is rethrown here as the TerminalException.
            val response = runBlocking { registrationDeferred.await() }
            RegistrationCode(code = response.registration_code)
        }
    }
}

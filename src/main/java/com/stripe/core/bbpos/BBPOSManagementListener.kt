/*
 * Extends the controller listener so that the reader's encrypt-data result is turned into a
 * signed-data result for the management listener; every other callback keeps its inherited
 * behavior. On success, with both "ksn" and "mac" present, the hex MAC is converted to bytes and
 * Base64-encoded. A failure, or any missing entry, is reported as null.
 */
package com.stripe.core.bbpos

import android.util.Base64
import com.stripe.core.bytearray.Extensions.hexStringToByteArray
import com.stripe.core.hardware.ReaderManagementController
import com.stripe.core.hardware.emv.ConfigurationListener
import com.stripe.core.hardware.management.ReaderManagementListener
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.stripeterminal.log.Log
import java.util.Hashtable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class BBPOSManagementListener @Inject constructor(
    readerStatusListener: ReaderStatusListener,
    configurationListener: ConfigurationListener,
    private val readerManagementListener: ReaderManagementListener
) : BBPOSControllerListener(readerStatusListener, configurationListener) {

    override fun onReturnEncryptDataResult(
        isSuccess: Boolean,
        data: Hashtable<String, String>
    ) {
        LOGGER.d("onReturnEncryptDataResult $isSuccess")
        if (isSuccess) {
            val ksn = data["ksn"]
            val signature = data["mac"]
            // Both entries must be present. For example, a success result with only a "ksn" entry
            // still reports null. NO_WRAP keeps the Base64 text on one line with no line breaks.
            if (signature != null && ksn != null) {
                LOGGER.d("Valid Signature Response data: $data")
                readerManagementListener.handleSignedData(
                    ReaderManagementController.SignedData(
                        ksn,
                        Base64.encodeToString(
                            signature.hexStringToByteArray(),
                            Base64.NO_WRAP
                        )
                    )
                )
            } else {
                LOGGER.d("Invalid Signature Response $data")
                readerManagementListener.handleSignedData(null)
            }
        } else {
            LOGGER.d("Signing Failed $data")
            readerManagementListener.handleSignedData(null)
        }
    }

    companion object {
        private val LOGGER = Log.getLogger(BBPOSManagementListener::class.java)
    }
}

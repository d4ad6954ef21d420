/*
 * Signs data on a BBPOS device. It hex-encodes the bytes, maps the shared EncryptionMethod to
 * BBDeviceController's enum and passes both in a Hashtable to
 * BBPOSDeviceController.encryptDataWithSettings. Connection and reader-info calls are delegated to
 * the injected BBPOS controllers.
 */
package com.stripe.core.bbpos

import com.stripe.bbpos.bbdevice.BBDeviceController
import com.stripe.core.bytearray.Extensions
import com.stripe.core.hardware.ReaderConnectionController
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.ReaderManagementController
import java.util.Hashtable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BBPOSReaderManagementController @Inject constructor(
    private val deviceController: BBPOSDeviceController,
    private val bbposReaderConnectionController: BBPOSReaderConnectionController,
    private val bbposReaderInfoController: BBPOSReaderInfoController
) : ReaderManagementController(), ReaderConnectionController by bbposReaderConnectionController,
    ReaderInfoController by bbposReaderInfoController {

    companion object {
        const val TAG = "BBPOSReaderManagementController"
    }

    /**
     * Returns nothing, because the call only hands the request to the device controller.
     */
    override fun signData(data: ByteArray, encryptionMethod: EncryptionMethod) {
        Hashtable<String, Any>()
            .apply {
                // The device receives the bytes as a hex string, not as raw bytes.
                put("data", Extensions.toHexString(data))
                put("encryptionMethod", getBbposEncryptionMethod(encryptionMethod))
            }
            .also {
                deviceController.encryptDataWithSettings(it)
            }
    }

    /**
     * Exhaustive when, so a new EncryptionMethod constant must get a BBPOS mapping here before the
     * code compiles.
     */
    private fun getBbposEncryptionMethod(encryptionMethod: EncryptionMethod): BBDeviceController.EncryptionMethod {
        return when (encryptionMethod) {
            EncryptionMethod.AES_CMAC -> BBDeviceController.EncryptionMethod.AES_CMAC
            EncryptionMethod.MAC_ANSI_X9_19 -> BBDeviceController.EncryptionMethod.MAC_ANSI_X9_19
        }
    }
}

/*
 * Implements ReaderManagementController for BBPOS readers. Connection and reader-info calls go
 * through Kotlin class delegation, while this class chooses which signing methods apply to each
 * device type. Signing itself is handed to encryptDataWithSettings together with the device
 * controller.
 */
package com.stripe.core.bbpos.hardware

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.device.ClientDeviceType
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.ReaderConnectionController
import com.stripe.core.hardware.ReaderEncryptionController
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.ReaderManagementController

/**
 * Combines reader data signing with the BBPOS connection and reader information controllers,
 * to which connection and information requests are delegated.
 */
internal class BbposReaderManagementController(
    private val deviceController: DeviceControllerWrapper,
    private val bbposReaderConnectionController: BbposReaderConnectionController,
    private val bbposReaderInfoController: BbposReaderInfoController,
    private val clientDeviceType: ClientDeviceType
) : ReaderManagementController,
    ReaderConnectionController by bbposReaderConnectionController,
    ReaderInfoController by bbposReaderInfoController {

    /**
     * The when has no else, so a newly added ClientDeviceType subtype will not compile here until
     * it is given a list. S700, S710 and Etna get only MAC_ANSI_X9_19. The rest list
     * MAC_ANSI_X9_19 first, then AES_CMAC.
     */
    override val encryptionMethodsToTry: List<ReaderEncryptionController.EncryptionMethod>
        get() = when (clientDeviceType) {
            is ClientDeviceType.S700,
            is ClientDeviceType.S710,
            ClientDeviceType.Etna -> listOf(ReaderEncryptionController.EncryptionMethod.MAC_ANSI_X9_19)

            ClientDeviceType.Unknown,
            is ClientDeviceType.Emulator,
            is ClientDeviceType.WisePosE -> listOf(
                ReaderEncryptionController.EncryptionMethod.MAC_ANSI_X9_19,
                ReaderEncryptionController.EncryptionMethod.AES_CMAC
            )
        }

    /**
     * Returns Unit, so the signed result does not come back from this call. The caller's
     * encryptionMethod is passed on unchanged, without being checked against
     * encryptionMethodsToTry.
     */
    override suspend fun signData(
        data: ByteArray,
        encryptionMethod: ReaderEncryptionController.EncryptionMethod
    ) {
        encryptDataWithSettings(deviceController, data, encryptionMethod)
    }

    companion object {
        const val TAG: String = "BbposReaderManagementController"
    }
}

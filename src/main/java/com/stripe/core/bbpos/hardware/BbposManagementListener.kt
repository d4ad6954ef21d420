/*
 * Adds reader-management callbacks on top of the shared BBPOS controller listener. Encrypt-data
 * results become a SignedDataListener.SignedData, or null on any failure. Device-reset events get
 * the base handling first and are then reported to the serial port state machine logger. The other
 * dependencies pass straight to BbposControllerListener, whose logger is used here.
 */
package com.stripe.core.bbpos.hardware

import android.util.Base64
import com.stripe.core.bbpos.hardware.api.DeviceResetReason
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter
import com.stripe.core.bytearray.Extensions
import com.stripe.core.hardware.ReaderEncryptionController
import com.stripe.core.hardware.SerialPortStateMachineLogger
import com.stripe.core.hardware.management.SignedDataListener
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.hardware.emv.ConfigurationListener
import com.stripe.jvmcore.logging.terminal.log.SimpleLogger
import com.stripe.jvmcore.loggingmodels.ApplicationTrace
import com.stripe.jvmcore.loggingmodels.ApplicationTraceResult
import javax.inject.Provider

internal class BbposManagementListener(
    private val signedDataListener: SignedDataListener,
    logger: SimpleLogger<ApplicationTrace, ApplicationTraceResult>,
    private val serialPortLogger: SerialPortStateMachineLogger,
    readerStatusListener: ReaderStatusListener,
    configurationListener: ConfigurationListener,
    bbposReaderInfoFactory: BbposReaderInfoFactory,
    discoveryFilter: BbposBluetoothDiscoveryFilter,
    debugLogsShouldBeSentToSplunk: Provider<Boolean>
) : BbposControllerListener(
    readerStatusListener,
    configurationListener,
    bbposReaderInfoFactory,
    discoveryFilter,
    debugLogsShouldBeSentToSplunk,
    logger
) {

    /**
     * Every path makes exactly one handleSignedData call. It passes null if signing failed or if
     * "ksn" or "mac" is absent. Otherwise the KSN passes through unchanged, and the MAC is
     * converted from hex to bytes and then to unwrapped Base64: "0A0B" becomes bytes 0x0A 0x0B,
     * which encode as "Cgs=". The method is always reported as UNKNOWN.
     */
    override fun onReturnEncryptDataResult(isSuccess: Boolean, data: Map<String, String>) {
        logger.d("onReturnEncryptDataResult $isSuccess")
        if (isSuccess) {
            val ksn = data["ksn"]
            // the mac arrives as a hex string
            val mac = data["mac"]

            if (mac == null || ksn == null) {
                logger.d("Invalid Signature Response $data")
                signedDataListener.handleSignedData(null)
            } else {
                logger.d("Valid Signature Response data: $data")
                signedDataListener.handleSignedData(
                    SignedDataListener.SignedData(
                        ksn,
                        Base64.encodeToString(Extensions.hexStringToByteArray(mac), Base64.NO_WRAP),
                        // The protocol used for signing is not known here.
                        ReaderEncryptionController.EncryptionMethod.UNKNOWN
                    )
                )
            }
        } else {
            logger.d("Signing Failed $data")
            signedDataListener.handleSignedData(null)
        }
    }

    override fun onDeviceMissingEncryptionKeys() {
        // Intentionally left empty.
    }

    /**
     * The base class runs first, then the serial port logger gets the success flag and the
     * reason's enum name.
     */
    override fun onDeviceReset(isSuccess: Boolean, reason: DeviceResetReason) {
        super.onDeviceReset(isSuccess, reason)
        serialPortLogger.onFirmwareAttemptedToReboot(isSuccess, reason.name)
    }
}

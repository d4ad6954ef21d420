/*
 * Adapts the reader SDK's callback interface to this program's own listeners. Connection, battery
 * and error callbacks become ReaderStatusListener calls, while terminal-setting, AID and
 * display-setting results go to ConfigurationListener. Most callbacks are empty defaults, so a
 * subclass overrides only what it needs. The ones marked final (battery, error, and Bluetooth and
 * serial connect and disconnect) cannot be overridden, so status reporting is the same in every
 * subclass. Tables of per-entry statuses are reduced to one success flag, and tables that were
 * read back are copied into Kotlin maps before they are handed on.
 */
package com.stripe.core.bbpos

import android.bluetooth.BluetoothDevice
import com.stripe.bbpos.bbdevice.BBDeviceController.AccountSelectionResult
import com.stripe.bbpos.bbdevice.BBDeviceController.AmountInputType
import com.stripe.bbpos.bbdevice.BBDeviceController.AudioAutoConfigError
import com.stripe.bbpos.bbdevice.BBDeviceController.BBDeviceControllerListener
import com.stripe.bbpos.bbdevice.BBDeviceController.BatteryStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.CheckCardMode
import com.stripe.bbpos.bbdevice.BBDeviceController.CheckCardResult
import com.stripe.bbpos.bbdevice.BBDeviceController.ContactlessStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone
import com.stripe.bbpos.bbdevice.BBDeviceController.DeviceResetReason
import com.stripe.bbpos.bbdevice.BBDeviceController.DisplayPromptResult
import com.stripe.bbpos.bbdevice.BBDeviceController.DisplayText
import com.stripe.bbpos.bbdevice.BBDeviceController.Error
import com.stripe.bbpos.bbdevice.BBDeviceController.FunctionKey
import com.stripe.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PhoneEntryResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PinEntryResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PinEntrySource
import com.stripe.bbpos.bbdevice.BBDeviceController.PowerSource
import com.stripe.bbpos.bbdevice.BBDeviceController.PrintResult
import com.stripe.bbpos.bbdevice.BBDeviceController.SessionError
import com.stripe.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.TransactionResult
import com.stripe.bbpos.bbdevice.BBDeviceController.VASResult
import com.stripe.bbpos.bbdevice.CAPK
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.emv.ConfigurationListener
import com.stripe.core.hardware.status.ReaderException
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.stripeterminal.log.Log
import java.util.ArrayList
import java.util.Hashtable

/**
 * Subclasses pass both listeners up through the constructor and override the open callbacks they
 * care about. The two listener fields are private, so a subclass that needs another sink, as the
 * management listener does, must hold its own.
 */
internal abstract class BBPOSControllerListener(
    private val readerStatusListener: ReaderStatusListener,
    private val configurationListener: ConfigurationListener
) : BBDeviceControllerListener {
    override fun onSessionInitialized() {
    }

    override fun onSessionError(sessionError: SessionError, errorMessage: String) {
    }

    /**
     * batteryStatus is ignored, so any low-battery callback triggers the same handler whatever
     * level it reports.
     */
    final override fun onBatteryLow(batteryStatus: BatteryStatus) {
        LOGGER.i("onBatteryLow")
        readerStatusListener.handleLowBattery()
    }

    final override fun onError(error: Error, errorMessage: String) {
        LOGGER.i("onError $error, $errorMessage")
        // Errors map to four outcomes. Failures to open a communication link (uninitialized link,
        // Bluetooth, audio, USB or serial, including permission problems) count as a disconnect. A
        // busy device gets its own handler. Tamper is parsed from the message. Anything else
        // becomes a generic ReaderException.
        when (error) {
            Error.COMM_LINK_UNINITIALIZED,
            Error.FAIL_TO_START_BT,
            Error.AUDIO_PERMISSION_DENIED,
            Error.FAIL_TO_START_AUDIO,
            Error.USB_DEVICE_NOT_FOUND,
            Error.USB_DEVICE_PERMISSION_DENIED,
            Error.USB_NOT_SUPPORTED,
            Error.FAIL_TO_START_SERIAL,
            Error.FAIL_TO_START_USB,
            Error.SERIAL_PERMISSION_DENIED -> {
                // No exception is built for link errors, and errorMessage only reaches the log, so
                // the status listener sees them exactly as it sees a Bluetooth or serial
                // disconnect.
                readerStatusListener.handleReaderDisconnect()
            }
            Error.DEVICE_BUSY -> {
                readerStatusListener.handleDeviceBusy()
            }
            Error.TAMPER -> {
                // The SDK's message text is handed to BBPOSTamper.fromErrorMessage, which builds
                // the exception that is reported.
                readerStatusListener.handleReaderException(
                    BBPOSTamper.fromErrorMessage(errorMessage)
                )
            }
            else -> {
                // The message is the enum constant's name, a colon and the SDK text. For example,
                // a constant X with the message "m" yields "X: m".
                readerStatusListener.handleReaderException(ReaderException("${error.name}: $errorMessage"))
            }
        }
    }

    override fun onBTReturnScanResults(foundDevices: MutableList<BluetoothDevice>) {
    }

    override fun onBTScanTimeout() {
    }

    override fun onBTScanStopped() {
    }

    final override fun onBTConnected(connectedDevice: BluetoothDevice) {
        LOGGER.i("onBTConnected")
        // The connected BluetoothDevice is wrapped into a Reader so the status listener learns
        // which device connected. Serial connections pass no device object and report the fixed
        // Reader.SerialReader value instead.
        readerStatusListener.handleReaderConnect(Reader.BluetoothReader.fromBluetoothDevice(connectedDevice))
    }

    final override fun onBTDisconnected() {
        LOGGER.i("onBTDisconnected")
        // Bluetooth disconnects, serial disconnects and the link errors in onError all end in this
        // same handleReaderDisconnect call.
        readerStatusListener.handleReaderDisconnect()
    }

    /**
     * USB connect and disconnect stay empty, unlike Bluetooth and serial, and they are open, so a
     * subclass may choose to report them.
     */
    override fun onUsbConnected() {
    }

    override fun onUsbDisconnected() {
    }

    final override fun onSerialConnected() {
        LOGGER.i("onSerialConnected")
        readerStatusListener.handleReaderConnect(Reader.SerialReader)
    }

    final override fun onSerialDisconnected() {
        LOGGER.i("onSerialDisconnected")
        readerStatusListener.handleReaderDisconnect()
    }

    override fun onBTRequestPairing() {
    }

    override fun onDeviceReset(success: Boolean, resetReason: DeviceResetReason) {
    }

    override fun onDeviceResetAlert(timeBeforeReset: Int) {
    }

    override fun onWaitingForCard(checkCardMode: CheckCardMode) {
    }

    override fun onDeviceHere(isHere: Boolean) {
    }

    override fun onRequestSelectApplication(appList: ArrayList<String>) {
    }

    override fun onRequestSelectAccountType() {
    }

    override fun onRequestSetAmount() {
    }

    override fun onRequestOtherAmount(amountInputType: AmountInputType?) {
    }

    override fun onReturnAmount(data: Hashtable<String, String>) {
    }

    override fun onRequestAmountConfirm(amountConfirmation: Hashtable<String, String>?) {
    }

    override fun onRequestPinEntry(pinEntrySource: PinEntrySource) {
    }

    override fun onRequestFinalConfirm() {
    }

    override fun onRequestOnlineProcess(tlv: String) {
    }

    override fun onRequestTerminalTime() {
    }

    override fun onRequestDisplayLEDIndicator(status: ContactlessStatus) {
    }

    override fun onRequestDisplayText(displayText: DisplayText, displayTextLanguage: String) {
    }

    override fun onReturnReversalData(tlv: String) {
    }

    override fun onReturnBatchData(tlv: String) {
    }

    override fun onReturnTransactionResult(transResult: TransactionResult) {
    }

    override fun onReturnEmvCardDataResult(isSuccess: Boolean, tlv: String) {
    }

    override fun onReturnEmvCardNumber(isSuccess: Boolean, cardNumber: String) {
    }

    override fun onReturnEmvReport(tlv: String) {
    }

    override fun onReturnEmvReportList(data: Hashtable<String, String>) {
    }

    override fun onReturnDisplayPromptResult(result: DisplayPromptResult) {
    }

    override fun onReturnPowerOnIccResult(isSuccess: Boolean, ksn: String, atr: String, atrLength: Int) {
    }

    override fun onReturnApduResult(isSuccess: Boolean, data: Hashtable<String, Any>) {
    }

    override fun onReturnCAPKList(capkList: List<CAPK>) {
    }

    override fun onReturnCAPKDetail(capk: CAPK) {
    }

    override fun onReturnCAPKLocation(location: String) {
    }

    override fun onReturnEncryptPinResult(isSuccess: Boolean, data: Hashtable<String, String>) {
    }

    override fun onReturnEncryptDataResult(isSuccess: Boolean, data: Hashtable<String, String>) {
    }

    override fun onReturnInjectSessionKeyResult(isSuccess: Boolean, data: Hashtable<String, String>) {
    }

    override fun onReturnUpdateGprsSettingsResult(isSuccess: Boolean, data: Hashtable<String, TerminalSettingStatus>) {
    }

    override fun onReturnUpdateWiFiSettingsResult(isSuccess: Boolean, data: Hashtable<String, TerminalSettingStatus>) {
    }

    override fun onReturnReadGprsSettingsResult(isSuccess: Boolean, data: Hashtable<String, Any>) {
    }

    override fun onReturnReadWiFiSettingsResult(isSuccess: Boolean, data: Hashtable<String, Any>) {
    }

    /**
     * Unlike the connection callbacks, this one is open. The raw table is logged in full, then
     * converted by ReaderInfoMaker before it reaches the status listener.
     */
    override fun onReturnDeviceInfo(deviceInfoTable: Hashtable<String, String>) {
        LOGGER.i("onReturnDeviceInfo $deviceInfoTable")
        readerStatusListener.handleDeviceInfo(ReaderInfoMaker.fromBbposReader(deviceInfoTable))
    }

    override fun onRequestClearDisplay() {
    }

    override fun onReturnPinEntryResult(pinEntryResult: PinEntryResult, pinData: Hashtable<String, String>?) {
    }

    override fun onReturnPhoneNumber(phoneEntryResult: PhoneEntryResult, phoneNumber: String) {
    }

    override fun onReturnPrintResult(printResult: PrintResult) {
    }

    override fun onPrintDataCancelled() {
    }

    override fun onPrintDataEnd() {
    }

    override fun onRequestDisplayAsterisk(numOfAsterisk: Int) {
    }

    override fun onReturnAmountConfirmResult(isConfirmed: Boolean) {
    }

    override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
    }

    override fun onReturnCheckCardResult(checkCardResult: CheckCardResult, cardData: Hashtable<String, String>) {
    }

    override fun onReturnCancelCheckCardResult(isSuccess: Boolean) {
    }

    override fun onRequestStartEmv() {
    }

    override fun onRequestPrintData(index: Int, isReprint: Boolean) {
    }

    /**
     * Only logs the result; nothing is forwarded to either listener.
     */
    override fun onReturnSetPinPadButtonsResult(isSuccess: Boolean) {
        LOGGER.i("onReturnSetPinPadButtonsResult $isSuccess")
    }

    override fun onAudioDevicePlugged() {
    }

    override fun onAudioDeviceUnplugged() {
    }

    override fun onBarcodeReaderConnected() {
    }

    override fun onBarcodeReaderDisconnected() {
    }

    override fun onEnterStandbyMode() {
    }

    override fun onReturnUpdateTerminalSettingResult(terminalSettingStatus: TerminalSettingStatus) {
        LOGGER.i("onReturnUpdateTerminalSettingResult")
        // A single-setting update is successful only when its status is exactly SUCCESS; every
        // other status is reported as false.
        configurationListener.handleUpdateReaderSettings(terminalSettingStatus == TerminalSettingStatus.SUCCESS)
    }

    /**
     * The explicit emptiness check is needed because all() returns true on an empty collection.
     * For example, {a: SUCCESS, b: SUCCESS} gives true, adding any entry with another status gives
     * false, and {} gives false. This and the single-setting callback above call the same handler,
     * so the listener cannot tell which of the two produced the flag.
     */
    override fun onReturnUpdateTerminalSettingsResult(data: Hashtable<String, TerminalSettingStatus>) {
        LOGGER.i("onReturnUpdateTerminalSettingsResult")
        // An empty result counts as a failure
        val isSuccess =
            if (data.isNotEmpty()) data.values.all { terminalSettingStatus ->
                terminalSettingStatus == TerminalSettingStatus.SUCCESS
            } else false

        configurationListener.handleUpdateReaderSettings(isSuccess)
    }

    override fun onReturnReadTerminalSettingResult(result: Hashtable<String, Any>) {
        LOGGER.i("onReturnReadTerminalSettingResult")
        // toMap copies the Hashtable into a new read-only map, so later changes the SDK makes to
        // its table do not reach the listener.
        configurationListener.handleReaderSettings(result.toMap())
    }

    override fun onReturnFunctionKey(functionKey: FunctionKey) {
    }

    override fun onRequestKeypadResponse() {
    }

    override fun onReturnSetPinPadOrientationResult(isSuccess: Boolean) {
    }

    override fun onReturnVasResult(result: VASResult, data: Hashtable<String, Any>) {
    }

    override fun onReturnRemoveCAPKResult(isSuccess: Boolean) {
    }

    override fun onReturnUpdateCAPKResult(isSuccess: Boolean) {
    }

    override fun onReturnEnableAccountSelectionResult(isSuccess: Boolean) {
    }

    override fun onReturnDisableAccountSelectionResult(isSuccess: Boolean) {
    }

    override fun onDeviceDisplayingPrompt() {
    }

    override fun onWaitingReprintOrPrintNext() {
    }

    override fun onReturnNfcDetectCardResult(nfcDetectCardResult: NfcDetectCardResult, data: Hashtable<String, Any>) {
    }

    override fun onReturnNfcDataExchangeResult(isSuccess: Boolean, data: Hashtable<String, String>) {
    }

    override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
    }

    override fun onReturnEnableInputAmountResult(isSuccess: Boolean) {
    }

    override fun onReturnDebugLog(debugLog: Hashtable<String, Any>?) {
    }

    override fun onReturnBarcode(barcode: String) {
    }

    override fun onRequestProduceAudioTone(tone: ContactlessStatusTone) {
    }

    override fun onAudioAutoConfigProgressUpdate(percentage: Double) {
    }

    override fun onAudioAutoConfigError(autoConfigError: AudioAutoConfigError) {
    }

    override fun onAudioAutoConfigCompleted(isDefaultSettings: Boolean, autoConfigSettings: String) {
    }

    override fun onNoAudioDeviceDetected() {
    }

    override fun onPowerButtonPressed() {
    }

    override fun onPowerConnected(powerSource: PowerSource?, batteryStatus: BatteryStatus?) {
    }

    override fun onPowerDisconnected(powerSource: PowerSource?) {
    }

    override fun onPowerDown() {
    }

    override fun onReturnUpdateDisplaySettingsProgress(percentage: Double) {
    }

    override fun onReturnAccountSelectionResult(result: AccountSelectionResult, selectedAccountType: Int) {
    }

    override fun onReturnControlLEDResult(isSuccess: Boolean, errorMessage: String) {
    }

    /**
     * The reduction is the same as for terminal settings, but the flag goes to
     * handleReaderAidData. For example, {x: SUCCESS} gives true, while {} or any non-SUCCESS entry
     * gives false.
     */
    override fun onReturnUpdateAIDResult(data: Hashtable<String, TerminalSettingStatus>) {
        LOGGER.i("onReturnUpdateAIDResult")
        // An empty result counts as a failure
        val isSuccess =
            if (data.isNotEmpty()) data.values.all { terminalSettingStatus ->
                terminalSettingStatus == TerminalSettingStatus.SUCCESS
            } else false

        configurationListener.handleUpdateReaderAidData(isSuccess)
    }

    override fun onReturnUpdateDisplayStringResult(isSuccess: Boolean, message: String?) {
    }

    override fun onReturnReadDisplayStringResult(isSuccess: Boolean, data: Hashtable<String, String>?) {
    }

    /**
     * Display settings that are read back are dropped; only the update result below is forwarded.
     */
    override fun onReturnReadDisplaySettingsResult(isSuccess: Boolean, data: Hashtable<String, Any>?) {}

    /**
     * message is not logged or forwarded; the configuration listener gets only the boolean.
     */
    override fun onReturnUpdateDisplaySettingsResult(isSuccess: Boolean, message: String) {
        LOGGER.i("onReturnUpdateDisplaySettingsResult")
        configurationListener.handleDisplaySettings(isSuccess)
    }

    override fun onReturnReadAIDResult(data: Hashtable<String, Any>) {
        LOGGER.i("onReturnReadAIDResult")
        // Copied with toMap, like the terminal-setting read, before it is handed to the
        // configuration listener.
        configurationListener.handleReaderAid(data.toMap())
    }

    companion object {
        /**
         * The logger is private to this companion, so the base callbacks log under this class's
         * name even when the instance is a subclass. A subclass logs under its own separate
         * logger.
         */
        private val LOGGER = Log.getLogger(BBPOSControllerListener::class.java)
    }
}

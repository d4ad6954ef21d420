/*
 * Starts and stops EMV card reading on a BBPOS device. enableDevice turns a ReaderConfiguration
 * into a Hashtable of start parameters, sets the kernel's EMV transaction type and then passes the
 * table to BBPOSDeviceController.startEmv. disableDevice cancels card checking unless the card is
 * idle. Connection and reader-info calls are delegated to the injected BBPOS connection and info
 * controllers, while the kernel interface goes to the ReaderController superclass.
 */
package com.stripe.core.bbpos

import android.util.Log
import com.neovisionaries.i18n.CurrencyCode
import com.stripe.bbpos.bbdevice.BBDeviceController
import com.stripe.core.bbpos.emv.CheckCardModeConverter
import com.stripe.core.hardware.ReaderConfiguration
import com.stripe.core.hardware.ReaderConnectionController
import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.hardware.emv.CombinedKernelInterface
import com.stripe.core.hardware.emv.TransactionType
import com.stripe.core.time.Clock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BBPOSReaderController @Inject constructor(
    kernelInterface: CombinedKernelInterface,
    private val clock: Clock,
    private val deviceController: BBPOSDeviceController,
    private val bbposReaderConnectionController: BBPOSReaderConnectionController,
    private val bbposReaderInfoController: BBPOSReaderInfoController
) : ReaderController(kernelInterface), ReaderConnectionController by bbposReaderConnectionController,
    ReaderInfoController by bbposReaderInfoController {

    companion object {
        const val TAG = "BBPOSReaderController"
    }

    override fun enableDevice(configuration: ReaderConfiguration) {
        Log.i(TAG, "enableDevice")

        Hashtable<String, Any>()
            .apply {
                // The readersEnabled setting is turned into the device's check-card mode by
                // CheckCardModeConverter.
                put("checkCardMode", CheckCardModeConverter.toCheckCardMode(configuration.readersEnabled))
                put(
                    "transactionType",
                    when (configuration.transactionType) {
                        ReaderConfiguration.TransactionType.GOODS -> BBDeviceController.TransactionType.GOODS
                        ReaderConfiguration.TransactionType.REFUND -> BBDeviceController.TransactionType.REFUND
                    }
                )

                // Set transaction type in kernel
                kernelInterface.setTransactionType(configuration.emvTransactionType)

                // Amount is in minor units and is shifted by the currency's fraction digits, for
                // example value 1234 with 2 digits gives "12.34" and with 0 digits gives "1234".
                configuration.transactionAmount.currency?.let {
                    put("currencyCode", CurrencyCode.getByCode(it.currencyCode).numeric.toString())
                    put("currencyExponent", it.defaultFractionDigits)
                    put("amount", configuration.transactionAmount.value.toBigDecimal().movePointLeft(it.defaultFractionDigits).toPlainString())
                }

                // Without a currency, fall back to USD (numeric 840) with two fraction digits
                if (configuration.transactionAmount.currency == null) {
                    put("currencyCode", "840")
                    put("currencyExponent", 2)
                    put("amount", configuration.transactionAmount.value.toBigDecimal().movePointLeft(2).toPlainString())
                }

                // Quick Chip stays enabled only for the QUICK EMV transaction type and is disabled
                // for every other type.
                put("disableQuickChip", configuration.emvTransactionType != TransactionType.QUICK)
                put("checkCardTimeout", 3600)
                put("selectApplicationTimeout", 90)
                put("selectAccountTypeTimeout", 90)
                // Twelve characters (two-digit year, then month, day, hour, minute and second),
                // formatted in the JVM default time zone from the injected clock.
                put("terminalTime", SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Date(clock.currentTimeMillis())))
            }.also {
                // The kernel transaction type was already set inside apply, so it is in place
                // before the device starts EMV.
                deviceController.startEmv(it)
            }
    }

    override fun disableDevice(cardStatus: CardStatus) {
        Log.i(TAG, "disableDevice $cardStatus")

        // Only CARD_IDLE skips the cancel; every other status stops the pending card check.
        when (cardStatus) {
            CardStatus.CARD_IDLE -> {
                // Do nothing while the card is idle
            }
            else -> deviceController.cancelCheckCard()
        }
    }
}

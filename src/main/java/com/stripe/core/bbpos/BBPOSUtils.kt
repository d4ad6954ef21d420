/*
 * Builds the Hashtable of options for starting an EMV transaction on a BBPOS device controller. It
 * sets the transaction and card-check modes, the currency and amount, the quick chip flag, fixed
 * timeouts and a terminal timestamp taken from the injected clock.
 */
package com.stripe.core.bbpos

import com.neovisionaries.i18n.CurrencyCode
import com.stripe.bbpos.bbdevice.BBDeviceController
import com.stripe.core.currency.Amount
import com.stripe.core.hardware.emv.TransactionType as EmvTransactionType
import com.stripe.core.time.Clock

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale

internal fun createStartEmvOptions(
    amount: Amount,
    transactionType: BBDeviceController.TransactionType,
    clock: Clock,
    emvTransactionType: EmvTransactionType = EmvTransactionType.QUICK,
    cardMode: BBDeviceController.CheckCardMode = BBDeviceController.CheckCardMode.INSERT
): Hashtable<String, Any> {
    val options = Hashtable<String, Any>()

    options["transactionType"] = transactionType
    options["checkCardMode"] = cardMode

    // The currency is sent as its ISO 4217 numeric code. amount.value is treated as minor units
    // and shifted by the currency's fraction digits, so 1234 with 2 digits gives "12.34".
    // toPlainString keeps exponent notation out of the string.
    amount.currency?.let { currency ->
        options["currencyCode"] = CurrencyCode.getByCode(currency.currencyCode)
            .numeric.toString()
        options["currencyExponent"] = currency.defaultFractionDigits
        options["amount"] = BigDecimal.valueOf(amount.value).movePointLeft(
            currency.defaultFractionDigits
        ).toPlainString()
    } ?: run {
        // If currency is null, default to USD
        options["currencyCode"] = "840"
        options["currencyExponent"] = 2
        options["amount"] = BigDecimal.valueOf(amount.value).movePointLeft(2).toPlainString()
    }

    // Quick chip is disabled for every EMV transaction type other than QUICK.
    options["disableQuickChip"] = (emvTransactionType != EmvTransactionType.QUICK)
    options["checkCardTimeout"] = 3600
    options["selectApplicationTimeout"] = 90
    options["selectAccountTypeTimeout"] = 90

    // The timestamp is read from the injected Clock rather than the system. SimpleDateFormat
    // formats it in the JVM default time zone.
    val date = Date(clock.currentTimeMillis())
    options["terminalTime"] =
        SimpleDateFormat("yyMMddHHmmss", Locale.US).format(date)

    return options
}

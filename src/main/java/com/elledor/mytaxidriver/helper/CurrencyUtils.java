/*
 * Formats an amount in minor units as a currency string. The amount is shifted by the currency's
 * fraction digits: 1234 in a two-digit currency becomes 12.34 and is then formatted for the
 * locale.
 */
package com.elledor.mytaxidriver.helper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {
    public static String format(long amount, Currency currency, Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (currency != null) {
            format.setCurrency(currency);
            return format.format(new BigDecimal(amount).scaleByPowerOfTen(-currency.getDefaultFractionDigits()).doubleValue());
        } else {
            // With no currency, the locale's own currency format sets the shift, using its maximum
            // fraction digits.
            return format.format(new BigDecimal(amount).scaleByPowerOfTen(-format.getMaximumFractionDigits()).doubleValue());
        }
    }
}

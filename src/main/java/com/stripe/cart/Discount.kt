/*
 * Pairs a description with an amount to represent one cart discount.
 */
package com.stripe.cart

import com.stripe.currency.Amount

data class Discount(val description: String, val amount: Amount)

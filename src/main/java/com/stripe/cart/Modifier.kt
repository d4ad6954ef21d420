/*
 * Pairs a description with an amount, used in each item's modifiers list.
 */
package com.stripe.cart

import com.stripe.currency.Amount

data class Modifier(val description: String, val amount: Amount)

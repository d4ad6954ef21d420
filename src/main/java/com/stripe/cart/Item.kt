/*
 * Describes one cart line with its quantity, amount, and attached modifier and discount entries.
 */
package com.stripe.cart

import com.stripe.currency.Amount

data class Item(
    val quantity: Int,
    val description: String,
    val amount: Amount,
    val modifiers: List<Modifier>,
    val discounts: List<Discount>
)

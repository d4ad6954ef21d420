/*
 * Records a described amount as a tender entry in the cart package.
 */
package com.stripe.cart

import com.stripe.currency.Amount

data class Tender(val description: String, val amount: Amount)

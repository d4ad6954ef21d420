/*
 * Singleton payment collection result whose equality rests on runtime class, with a fixed hash
 * code and its own name as text.
 */
package com.stripe.core.paymentcollection

public object BatteryCriticallyLow : PaymentCollectionResult() {
override fun equals(other: Any?): Boolean {
return   javaClass == other?.javaClass    }
override fun hashCode(): Int {
return   -1250692480    }
override fun toString(): String {
return "BatteryCriticallyLow"    }
}

/*
 * Singleton payment collection result: any instance of the same class counts as equal, and all
 * hash to one fixed constant.
 */
package com.stripe.core.paymentcollection

public object DeviceMissingEncryptionKey : PaymentCollectionResult() {
override fun equals(other: Any?): Boolean {
return   javaClass == other?.javaClass    }
override fun hashCode(): Int {
return   -1313352431    }
override fun toString(): String {
return "DeviceMissingEncryptionKey"    }
}

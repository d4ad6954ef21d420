/*
 * Singleton hardware listener event with class-based equals, a fixed hash code, and its name as
 * toString.
 */
package com.stripe.core.paymentcollection

public object DeviceMissingEncryptionKeyEvent : HardwareListenerEvent() {
override fun equals(other: Any?): Boolean {
return    javaClass == other?.javaClass    }
override fun hashCode(): Int {
return  1642803209     }
override fun toString(): String {
return "DeviceMissingEncryptionKeyEvent"    }
}

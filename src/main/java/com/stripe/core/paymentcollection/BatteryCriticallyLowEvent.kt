/*
 * Singleton hardware listener event: equals compares runtime classes, hashCode returns a fixed
 * constant, and toString returns its name.
 */
package com.stripe.core.paymentcollection

public object BatteryCriticallyLowEvent : HardwareListenerEvent() {
override fun equals(other: Any?): Boolean {
return    javaClass == other?.javaClass    }
override fun hashCode(): Int {
return  -1918689286     }
override fun toString(): String {
return "BatteryCriticallyLowEvent"    }
}

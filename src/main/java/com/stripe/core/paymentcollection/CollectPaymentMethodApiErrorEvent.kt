/*
 * Singleton user interaction event with class-based equality, a constant hash code, and its own
 * name as its string form.
 */
package com.stripe.core.paymentcollection

public object CollectPaymentMethodApiErrorEvent : UserInteractionEvent() {
override fun equals(other: Any?): Boolean {
return    javaClass == other?.javaClass    }
override fun hashCode(): Int {
return  741879690     }
override fun toString(): String {
return "CollectPaymentMethodApiErrorEvent"    }
}

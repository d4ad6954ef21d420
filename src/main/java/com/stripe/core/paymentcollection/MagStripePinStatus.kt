/*
 * States of magstripe PIN handling. Only Failed carries data, a PinEntryFailureReason; the other
 * four are singletons.
 */
package com.stripe.core.paymentcollection

import com.stripe.core.paymentcollection.metrics.PinEntryFailureReason

sealed class MagStripePinStatus {
    object NotNeeded : MagStripePinStatus()
    object ToCollect : MagStripePinStatus()
    object Collected : MagStripePinStatus()
    object Bypassed : MagStripePinStatus()
    data class Failed(val reason: PinEntryFailureReason) : MagStripePinStatus()
}

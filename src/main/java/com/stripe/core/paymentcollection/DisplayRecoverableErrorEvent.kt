/*
 * User interaction event that carries a RecoverableErrorModel to display.
 */
package com.stripe.core.paymentcollection

import com.stripe.core.hardware.paymentcollection.RecoverableErrorModel

internal data class DisplayRecoverableErrorEvent(val model: RecoverableErrorModel) : UserInteractionEvent()

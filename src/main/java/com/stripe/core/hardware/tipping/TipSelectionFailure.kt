/*
 * Carries the reason a tip selection failed, as one kind of TipSelectionResult.
 */
package com.stripe.core.hardware.tipping

internal data class TipSelectionFailure(
    val tippingSelectionFailureReason: TippingSelectionFailureReason
) : TipSelectionResult

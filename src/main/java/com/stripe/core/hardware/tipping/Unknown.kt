/*
 * Singleton BbposSdkTipSelectionType value that carries no data of its own.
 */
package com.stripe.core.hardware.tipping

object Unknown : BbposSdkTipSelectionType

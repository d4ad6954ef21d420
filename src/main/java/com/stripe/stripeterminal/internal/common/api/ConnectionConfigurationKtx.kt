/*
 * Decides whether activating a connection should use an expanded location. Only the embedded
 * configuration reads its own flag; every other listed type returns true. The when has no else
 * branch, so a new subtype will not compile until it is handled here.
 */
package com.stripe.stripeterminal.internal.common.api

import com.stripe.stripeterminal.external.models.ConnectionConfiguration

internal fun ConnectionConfiguration.shouldActivateWithExpandedLocation(): Boolean = when (this) {
    is ConnectionConfiguration.EmbeddedConnectionConfiguration -> shouldActivateWithExpandedLocation
    is ConnectionConfiguration.BluetoothConnectionConfiguration,
    is ConnectionConfiguration.HandoffConnectionConfiguration,
    is ConnectionConfiguration.InternetConnectionConfiguration,
    is ConnectionConfiguration.LocalMobileConnectionConfiguration,
    is ConnectionConfiguration.UsbConnectionConfiguration -> true
}

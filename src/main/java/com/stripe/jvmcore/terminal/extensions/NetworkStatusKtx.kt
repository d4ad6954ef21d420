/*
 * Converts network status between the SDK enum and its proto enum in both directions. Every SDK
 * value has a proto counterpart, but the reverse conversion can yield null.
 */
package com.stripe.jvmcore.terminal.extensions

import com.stripe.stripeterminal.external.models.NetworkStatus
import com.stripe.proto.api.sdk.NetworkStatus as ProtoNetworkStatus

internal fun NetworkStatus.toProtoNetworkStatus() =
    when (this) {
        NetworkStatus.UNKNOWN -> ProtoNetworkStatus.UNKNOWN
        NetworkStatus.OFFLINE -> ProtoNetworkStatus.OFFLINE
        NetworkStatus.ONLINE -> ProtoNetworkStatus.ONLINE
    }

internal fun ProtoNetworkStatus.toSdkNetworkStatus() =
    when (this) {
        ProtoNetworkStatus.OFFLINE -> NetworkStatus.OFFLINE
        ProtoNetworkStatus.ONLINE -> NetworkStatus.ONLINE
        ProtoNetworkStatus.UNKNOWN -> NetworkStatus.UNKNOWN
        // NETWORK_STATUS_INVALID has no SDK counterpart, so it maps to null and the return type is
        // nullable.
        ProtoNetworkStatus.NETWORK_STATUS_INVALID -> null
    }

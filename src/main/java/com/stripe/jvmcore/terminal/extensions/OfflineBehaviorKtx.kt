/*
 * Maps offline behavior between the proto options enum and the SDK enum in both directions. Values
 * match one to one, except for an extra invalid value on the proto side.
 */
package com.stripe.jvmcore.terminal.extensions

import com.stripe.stripeterminal.external.models.OfflineBehavior
import com.stripe.proto.api.sdk.CreatePaymentIntentOptions.OfflineBehavior as ProtoOfflineBehavior

internal fun ProtoOfflineBehavior.toOfflineBehavior() =
    when (this) {
        // The invalid proto value falls back to REQUIRE_ONLINE. Converting BEHAVIOR_INVALID to the
        // SDK enum and back therefore yields REQUIRE_ONLINE, not the original value.
        ProtoOfflineBehavior.BEHAVIOR_INVALID,
        ProtoOfflineBehavior.REQUIRE_ONLINE,
        -> OfflineBehavior.REQUIRE_ONLINE
        ProtoOfflineBehavior.PREFER_ONLINE -> OfflineBehavior.PREFER_ONLINE
        ProtoOfflineBehavior.FORCE_OFFLINE -> OfflineBehavior.FORCE_OFFLINE
    }

internal fun OfflineBehavior.toOfflineBehaviorProto() =
    when (this) {
        OfflineBehavior.REQUIRE_ONLINE -> ProtoOfflineBehavior.REQUIRE_ONLINE
        OfflineBehavior.PREFER_ONLINE -> ProtoOfflineBehavior.PREFER_ONLINE
        OfflineBehavior.FORCE_OFFLINE -> ProtoOfflineBehavior.FORCE_OFFLINE
    }

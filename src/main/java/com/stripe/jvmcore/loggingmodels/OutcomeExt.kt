/*
 * Converts RPC responses and application trace outcomes into the shared Outcome type.
 */
package com.stripe.jvmcore.loggingmodels

import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcResponse

fun RpcResponse.toOutcome(): Outcome =
    when {
        // Application errors are checked before transport errors, so a response carrying both maps
        // to an application error; the OK and INVALID codes of either kind count as no error and
        // fall through to Ok.
        this.app_error_code != ApplicationEC.OK && this.app_error_code != ApplicationEC.APPLICATION_EC_INVALID ->
            Outcome.RpcApplicationError.toOutcome(this.app_error_code)

        this.rpc_error_code != RpcEC.RPC_OK && this.rpc_error_code != RpcEC.RPC_EC_INVALID ->
            Outcome.RpcTransportError.toOutcome(this.rpc_error_code)

        else -> Outcome.Ok
    }

fun ApplicationTraceResult.ApplicationTraceOutcome.toOutcome(): Outcome =
    when(this) {
        ApplicationTraceResult.ApplicationTraceOutcome.SUCCESS -> Outcome.Ok
        ApplicationTraceResult.ApplicationTraceOutcome.FAILURE -> Outcome.GenericError
        ApplicationTraceResult.ApplicationTraceOutcome.CANCELED -> Outcome.Canceled
        ApplicationTraceResult.ApplicationTraceOutcome.INTERRUPTED -> Outcome.Interrupted
    }

/*
 * Turns the result of a cRPC call into one of three cases: success, application error or RPC
 * error. Each case carries the round-trip duration and a log string. Response.toCrpcResponse
 * decodes the OkHttp body as an RpcResponse envelope. It checks the request ID, then the RPC error
 * code, then the application error code, in that order. Only when all three pass does it decode
 * the inner content with the caller's adapter.
 */
package com.stripe.core.crpcclient

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.WireJsonAdapterFactory
import com.stripe.core.redaction.Extensions.toLogJson
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcResponse
import java.io.IOException
import okhttp3.Response

/**
 * durationMillis is filled from OkHttp timestamps by toCrpcResponse; it stays null when a result
 * is built directly without a duration.
 */
sealed class CrpcResponse<M : Message<M, *>>(val durationMillis: Long?) {
  class Success<M : Message<M, *>>(val response: M, durationMillis: Long? = null) :
    CrpcResponse<M>(durationMillis) {
    override fun toLogString(): String {
      // Serializes the decoded message to JSON through the shared Wire-aware moshi instance.
      return "response=" + response.toLogJson(moshi)
    }
  }

  class ApplicationError<M : Message<M, *>>(
    val code: ApplicationEC,
    val message: String = "",
    durationMillis: Long? = null
  ) : CrpcResponse<M>(durationMillis) {
    override fun toLogString(): String {
      return "code=$code message=$message"
    }
  }

  class RpcError<M : Message<M, *>>(
    val code: com.stripe.proto.net.rpc.base.RpcEC,
    val message: String = "",
    durationMillis: Long? = null
  ) : CrpcResponse<M>(durationMillis) {
    override fun toLogString(): String {
      return "code=$code message=$message"
    }

    /**
     * Whether the request may be sent again after this error.
     */
    fun isRetryable(): Boolean = when (code) {
      // The when has no else branch, so it must name every RpcEC code; these codes make
      // isRetryable return true.
      com.stripe.proto.net.rpc.base.RpcEC.RPC_OK,
      com.stripe.proto.net.rpc.base.RpcEC.NETWORK_UNAVAILABLE,
      com.stripe.proto.net.rpc.base.RpcEC.SERVER_UNRESOLVABLE,
      com.stripe.proto.net.rpc.base.RpcEC.SERVER_UNREACHABLE,
      com.stripe.proto.net.rpc.base.RpcEC.BAD_RESPONSE,
      com.stripe.proto.net.rpc.base.RpcEC.TIMEOUT,
      com.stripe.proto.net.rpc.base.RpcEC.RETRY,
      com.stripe.proto.net.rpc.base.RpcEC.SERVER_BUSY -> true
      com.stripe.proto.net.rpc.base.RpcEC.BAD_REQUEST,
      com.stripe.proto.net.rpc.base.RpcEC.RPC_ERROR,
      com.stripe.proto.net.rpc.base.RpcEC.RPC_EC_INVALID -> false
    }
  }

  abstract fun toLogString(): String

  companion object {
    private const val TAG = "CrpcResponse"
    /**
     * One Moshi instance is shared by every Success log string; WireJsonAdapterFactory lets it
     * serialize Wire messages.
     */
    private val moshi = Moshi.Builder().add(WireJsonAdapterFactory()).build()

    fun <M : Message<M, *>> Response.toCrpcResponse(
      requestId: Long,
      protoAdapter: ProtoAdapter<M>
    ): CrpcResponse<M> {
      // Time between OkHttp sending the request and receiving the response, for example sent at
      // 1000 and received at 1250 gives 250.
      val durationMillis = receivedResponseAtMillis - sentRequestAtMillis

      this.body?.let { responseBody ->
        try {
          val crpcResponse: RpcResponse = RpcResponse
            .ADAPTER
            .decode(responseBody.bytes())

          // The ID is checked before any code, so an envelope for another request is rejected even
          // when its codes report OK.
          if (requestId != crpcResponse.request_id) {
            Log.e(TAG, "Request ID from cRPC request does not match response ID")
            return RpcError(
              com.stripe.proto.net.rpc.base.RpcEC.BAD_RESPONSE,
              "Request ID from cRPC request does not match response ID",
              durationMillis
            )
          } else if (crpcResponse.rpc_error_code != com.stripe.proto.net.rpc.base.RpcEC.RPC_OK) {
            // An RPC-level failure wins over an application error; the envelope's error text
            // becomes the message.
            Log.e(TAG, "RPC error in cRPC response  " + crpcResponse.rpc_error_code)
            return RpcError(
              crpcResponse.rpc_error_code, crpcResponse.error, durationMillis)
          } else if (crpcResponse.app_error_code != ApplicationEC.OK) {
            Log.e(TAG, "Application error in cRPC response  " + crpcResponse.app_error_code)
            return ApplicationError(crpcResponse.app_error_code, crpcResponse.error, durationMillis)
          }

          // Reading the body bytes or decoding with either adapter can throw IOException, which
          // maps to BAD_RESPONSE below.
          return Success(protoAdapter.decode(crpcResponse.content.toByteArray()), durationMillis)
        } catch (e: IOException) {
          Log.w(TAG, "Failed to parse cRPC response", e)
          return RpcError(
            com.stripe.proto.net.rpc.base.RpcEC.BAD_RESPONSE,
            "Unable to parse response",
            durationMillis
          )
        }
      }

      // Reached only when the response has no body.
      return RpcError(com.stripe.proto.net.rpc.base.RpcEC.SERVER_UNREACHABLE, "", durationMillis)
    }
  }
}

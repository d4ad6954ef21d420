/*
 * Transport contract with a connect step and a named call that sends options and proof bytes,
 * returning an RpcResponse or throwing RpcException.
 */
package com.s.t;

import com.stripe.proto.net.rpc.base.RpcResponse;

public interface RpcTransport {
  RpcResponse call(String name, RequestOptions options, byte[] proof) throws RpcException;

  void connect();

  public static interface Callback2 {
  }
}

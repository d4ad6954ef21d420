/*
 * Checked exception for RPC failures, with or without an underlying cause.
 */
package com.s.t;

public final class RpcException extends Exception {
  public RpcException(String message, Throwable cause) {
    super(message, cause);
  }

  public RpcException(String message) {
    super(message);
  }
}

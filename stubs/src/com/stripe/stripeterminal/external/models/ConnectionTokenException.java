// Stand-in for the Stripe Terminal SDK (not served by any registry): the error a ConnectionTokenProvider reports.
package com.stripe.stripeterminal.external.models;

public class ConnectionTokenException extends Exception {
    public ConnectionTokenException(String message) {
        super(message);
    }

    public ConnectionTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}

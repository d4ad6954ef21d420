// Stand-in for the Stripe Terminal SDK (not served by any registry): the error of a failed terminal operation, with the PaymentIntent it concerned.
package com.stripe.stripeterminal.external.models;

/**
 * Carries no error code, unlike the SDK's TerminalException.
 */
public class TerminalException extends Exception {
    private final PaymentIntent paymentIntent;

    public TerminalException(String message) {
        this(message, null, null);
    }

    public TerminalException(String message, PaymentIntent paymentIntent) {
        this(message, paymentIntent, null);
    }

    public TerminalException(String message, Throwable cause) {
        this(message, null, cause);
    }

    private TerminalException(String message, PaymentIntent paymentIntent, Throwable cause) {
        super(message, cause);
        this.paymentIntent = paymentIntent;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public PaymentIntent getPaymentIntent() {
        return paymentIntent;
    }
}

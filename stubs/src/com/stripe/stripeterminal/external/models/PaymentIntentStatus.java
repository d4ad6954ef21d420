// Stand-in for the Stripe Terminal SDK (not served by any registry): the states a PaymentIntent passes through on the terminal.
package com.stripe.stripeterminal.external.models;

/**
 * Fewer states than the SDK enum, which also has SUCCEEDED.
 */
public enum PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, REQUIRES_CAPTURE, CANCELED }

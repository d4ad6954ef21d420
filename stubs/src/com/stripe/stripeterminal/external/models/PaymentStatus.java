// Stand-in for the Stripe Terminal SDK (not served by any registry): payment state reported to the TerminalListener.
package com.stripe.stripeterminal.external.models;

public enum PaymentStatus { NOT_READY, READY, WAITING_FOR_INPUT, PROCESSING }

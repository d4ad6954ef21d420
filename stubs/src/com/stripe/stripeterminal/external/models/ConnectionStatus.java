// Stand-in for the Stripe Terminal SDK (not served by any registry): connection state reported to the TerminalListener.
package com.stripe.stripeterminal.external.models;

public enum ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED }

// Stand-in for the Stripe Terminal SDK (not served by any registry): connection and payment state of the Terminal.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;

public interface TerminalListener {
    void onConnectionStatusChange(ConnectionStatus status);

    void onPaymentStatusChange(PaymentStatus status);

    void onUnexpectedReaderDisconnect(Reader reader);
}

// Stand-in for the Stripe Terminal SDK (not served by any registry): result of a PaymentIntent operation.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface PaymentIntentCallback {
    void onSuccess(PaymentIntent paymentIntent);

    void onFailure(TerminalException e);
}

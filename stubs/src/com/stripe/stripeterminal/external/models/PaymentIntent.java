// Stand-in for the Stripe Terminal SDK (not served by any registry): a PaymentIntent as the terminal sees it (id and status).
package com.stripe.stripeterminal.external.models;

public class PaymentIntent {
    private final String id;
    private final PaymentIntentStatus status;

    public PaymentIntent(String id, PaymentIntentStatus status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public PaymentIntentStatus getStatus() {
        return status;
    }
}

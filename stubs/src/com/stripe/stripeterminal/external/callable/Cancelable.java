// Stand-in for the Stripe Terminal SDK (not served by any registry): handle of a running discovery or payment collection.
package com.stripe.stripeterminal.external.callable;

public interface Cancelable {
    void cancel(Callback callback);

    boolean isCompleted();
}

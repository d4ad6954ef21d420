// Stand-in for the Stripe Terminal SDK (not served by any registry): the app's source of connection tokens, called on the SDK thread.
package com.stripe.stripeterminal.external.callable;

public interface ConnectionTokenProvider {
    void fetchConnectionToken(ConnectionTokenCallback callback);
}

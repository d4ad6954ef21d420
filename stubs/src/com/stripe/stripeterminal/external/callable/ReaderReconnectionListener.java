// Stand-in for the Stripe Terminal SDK (not served by any registry): told how the automatic reconnect after a lost reader ended.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

public interface ReaderReconnectionListener {
    void onReaderReconnectFailed(Reader reader);

    void onReaderReconnectSucceeded(Reader reader);
}

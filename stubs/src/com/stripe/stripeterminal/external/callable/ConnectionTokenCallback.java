// Stand-in for the Stripe Terminal SDK (not served by any registry): the answer of the app's ConnectionTokenProvider.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ConnectionTokenException;

public interface ConnectionTokenCallback {
    void onSuccess(String token);

    void onFailure(ConnectionTokenException e);
}

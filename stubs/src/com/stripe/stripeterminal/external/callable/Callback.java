// Stand-in for the Stripe Terminal SDK (not served by any registry): result of an operation without a value.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.TerminalException;

public interface Callback {
    void onSuccess();

    void onFailure(TerminalException e);
}

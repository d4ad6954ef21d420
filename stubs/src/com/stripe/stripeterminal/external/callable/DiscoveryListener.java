// Stand-in for the Stripe Terminal SDK (not served by any registry): receives the readers found by discoverReaders.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

import java.util.List;

public interface DiscoveryListener {
    void onUpdateDiscoveredReaders(List<Reader> readers);
}

// Stand-in for the Stripe Terminal SDK (not served by any registry): how to connect a discovered reader (location, auto reconnect and its listener).
package com.stripe.stripeterminal.external.models;

import com.stripe.stripeterminal.external.callable.ReaderReconnectionListener;

public abstract class ConnectionConfiguration {
    public final String locationId;
    public final boolean autoReconnectOnUnexpectedDisconnect;
    public final ReaderReconnectionListener reconnectionListener;

    ConnectionConfiguration(String locationId, boolean autoReconnectOnUnexpectedDisconnect, ReaderReconnectionListener reconnectionListener) {
        this.locationId = locationId;
        this.autoReconnectOnUnexpectedDisconnect = autoReconnectOnUnexpectedDisconnect;
        this.reconnectionListener = reconnectionListener;
    }

    public static class BluetoothConnectionConfiguration extends ConnectionConfiguration {
        public BluetoothConnectionConfiguration(String locationId, boolean autoReconnectOnUnexpectedDisconnect, ReaderReconnectionListener reconnectionListener) {
            super(locationId, autoReconnectOnUnexpectedDisconnect, reconnectionListener);
        }
    }

    public static class LocalMobileConnectionConfiguration extends ConnectionConfiguration {
        public LocalMobileConnectionConfiguration(String locationId, boolean autoReconnectOnUnexpectedDisconnect, ReaderReconnectionListener reconnectionListener) {
            super(locationId, autoReconnectOnUnexpectedDisconnect, reconnectionListener);
        }
    }
}

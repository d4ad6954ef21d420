// Stand-in for the Stripe Terminal SDK (not served by any registry): what to search for: Bluetooth readers (with a scan timeout) or the phone itself (Tap to Pay).
package com.stripe.stripeterminal.external.models;

public abstract class DiscoveryConfiguration {
    public final int timeout;
    public final boolean isSimulated;

    DiscoveryConfiguration(int timeout, boolean isSimulated) {
        this.timeout = timeout;
        this.isSimulated = isSimulated;
    }

    public static class BluetoothDiscoveryConfiguration extends DiscoveryConfiguration {
        public BluetoothDiscoveryConfiguration(int timeout, boolean isSimulated) {
            super(timeout, isSimulated);
        }
    }

    public static class LocalMobileDiscoveryConfiguration extends DiscoveryConfiguration {
        public LocalMobileDiscoveryConfiguration(boolean isSimulated) {
            super(0, isSimulated);
        }
    }
}

// Stand-in for the Stripe Terminal SDK (not served by any registry): a discovered card reader.
package com.stripe.stripeterminal.external.models;

public class Reader {
    private final String serialNumber;
    private final String label;

    public Reader(String serialNumber, String label) {
        this.serialNumber = serialNumber;
        this.label = label;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLabel() {
        return label;
    }
}

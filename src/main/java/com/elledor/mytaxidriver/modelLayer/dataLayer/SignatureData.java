/*
 * Wraps a signee name that is set once by the constructor.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer;

public class SignatureData {
    private String signeeName;

    public SignatureData(String signeeName) {
        this.signeeName = signeeName;
    }
}

/*
 * Fixed key and display value of one QR option; the key is returned as the choice, the value is
 * shown.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseQROption;

/**
 * Key/value pair describing one QR option.
 */
public class QROption {
    public final String key;
    public final String value;

    public QROption(String keyInput, String valueInput) {
        this.key = keyInput;
        this.value = valueInput;
    }
}

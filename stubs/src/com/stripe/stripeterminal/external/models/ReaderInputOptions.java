// Stand-in for the Stripe Terminal SDK (not served by any registry): the ways the reader accepts a card, e.g. "Swipe / Insert / Tap".
package com.stripe.stripeterminal.external.models;

import android.text.TextUtils;

public class ReaderInputOptions {
    private final String[] options;

    public ReaderInputOptions(String... options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return TextUtils.join(" / ", options);
    }
}

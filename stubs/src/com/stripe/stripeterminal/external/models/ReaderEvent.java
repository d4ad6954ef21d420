// Stand-in for the Stripe Terminal SDK (not served by any registry): card events of a Bluetooth reader.
package com.stripe.stripeterminal.external.models;

public enum ReaderEvent { CARD_INSERTED, CARD_REMOVED }

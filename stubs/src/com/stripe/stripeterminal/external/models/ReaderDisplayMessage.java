// Stand-in for the Stripe Terminal SDK (not served by any registry): prompts the reader asks the app to show.
package com.stripe.stripeterminal.external.models;

/**
 * Only REMOVE_CARD here; the SDK enum lists more prompts.
 */
public enum ReaderDisplayMessage { REMOVE_CARD }

/*
 * A lazily created, process-wide holder for a mutable map from tag key strings to byte values.
 * TransactionHandler reads a transaction's inputs from it and may add a default entry to it.
 */
package com.s.am;

import java.util.HashMap;

public final class TransactionData {
    private static TransactionData instance = null;
    private HashMap<String, byte[]> data = new HashMap();

    private TransactionData() {
    }

    public static TransactionData getInstance() {
        if (instance == null) {
            instance = new TransactionData();
        }

        return instance;
    }

    public final HashMap<String, byte[]> getData() {
        return this.data;
    }
}

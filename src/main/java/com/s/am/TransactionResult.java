/*
 * A shared, lazily created container for one transaction's outcome: its status, two tag-to-bytes
 * maps, the last command sent and the last status word. TransactionHandler clears and refills this
 * same instance on each run, using tags to route entries between dataMap and resultMap.
 */
package com.s.am;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public final class TransactionResult {
    private static TransactionResult instance = null;
    private TransactionStatus status;
    HashMap<String, byte[]> dataMap;
    HashMap<String, byte[]> resultMap;
    private String label;
    byte[] requestBytes;
    byte[] statusWord;
    ArrayList<String> tags;

    TransactionResult() {
        // The status stays ABORTED until a run sets it.
        this.status = TransactionStatus.ABORTED;
        this.dataMap = null;
        this.resultMap = null;
        this.label = null;
        this.tags = new DefaultTagList();
        this.dataMap = new HashMap();
        this.resultMap = new HashMap();
    }

    public static TransactionResult getInstance() {
        if (instance == null) {
            instance = new TransactionResult();
        }

        return instance;
    }

    public final TransactionStatus getStatus() {
        return this.status;
    }

    public final void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public final HashMap<String, byte[]> getDataMap() {
        return this.dataMap;
    }

    public final HashMap<String, byte[]> getResultMap() {
        return this.resultMap;
    }

    /**
     * Stores a new array of the same length, filled by Utils.arrayCopy from offset 0.
     */
    public final void setRequestBytes(byte[] requestBuffer) {
        this.requestBytes = new byte[requestBuffer.length];
        Utils.arrayCopy(requestBuffer, (short)0, this.requestBytes, (short)0, (short)requestBuffer.length);
    }

    /**
     * Keeps the two bytes that end the response: for 5 bytes, off is 3 and bytes 3 and 4 are
     * copied, while a 2-byte response is taken whole. A null input throws on recv.length.
     */
    public final void setStatusWord(byte[] recv) {
        int off = 0;
        if (recv.length > 2) {
            off = recv.length - 2;
        }

        this.statusWord = new byte[2];
        Utils.arrayCopy(recv, (short)off, this.statusWord, (short)0, (short)2);
    }
}

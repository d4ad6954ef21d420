/*
 * Runs one card transaction through VACThinClient and gathers its outcome into the shared
 * TransactionResult. getInstance creates the handler once, storing the context and initialising
 * the client. process then reads inputs from TransactionData, builds a Transaction whose emvReader
 * is a CardReaderAdapter, starts it, and sorts the resulting tag values into the result's two
 * maps. During the run, each exchange goes through the adapter, which forwards to the caller's
 * CardReader and records the command and status word on the result. The context, handler and
 * current result are static and shared by all calls.
 */
package com.s.am;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.visa.vac.thinclient.VACThinClient;
import com.visa.vac.tc.emvconverter.EmvReader;
import com.visa.vac.tc.emvconverter.Transaction;
import com.visa.vac.tc.emvconverter.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TransactionHandler {
    /**
     * Set by the constructor and reused by every process call when the transaction is started.
     */
    private static Context context = null;
    private static TransactionHandler instance = null;
    private static TransactionResult currentResult = null;
    private CardReader cardReader;
    /**
     * Lookup for trans.finalStatus after a run; a string not listed here yields a null status.
     */
    private static HashMap<String, TransactionStatus> statusMap = new HashMap<String, TransactionStatus>() {
        {
            put("COMPLETED", TransactionStatus.COMPLETED);
            put("TERMINATED", TransactionStatus.ABORTED);
            put("DECLINED", TransactionStatus.DECLINED);
            put("TRYAGAIN", TransactionStatus.SELECTAGAIN);
            put("TRYNEXT", TransactionStatus.TRYNEXT);
        }
    };
    /**
     * Lookup for trans.cvm; the chosen entry's code byte becomes the value of the CVM result tag.
     */
    private static HashMap<String, CvmResult> cvmMap = new HashMap<String, CvmResult>() {
        {
            put("CVMNotRequired", CvmResult.CVM_NOT_REQUIRED);
            put("CVMSignature", CvmResult.SIGNATURE);
            put("CVMOnlinePIN", CvmResult.ONLINE_PIN);
            put("CVMDeclined", CvmResult.CVM_DECLINED);
        }
    };

    /**
     * Initialisation failures are passed to invokeDecodedMethod instead of propagating directly,
     * unless that call itself throws.
     */
    private TransactionHandler(Context context) {
        TransactionHandler.context = context;
        try {
            VACThinClient.getInstance().init(context, "", "", null);
            Map addressCapabilityPOSMap = new HashMap();
            addressCapabilityPOSMap.put(Utils.shortToString((short)-8446), ConstantBytes.getFixedBytes());
        } catch (Exception e) {
            invokeDecodedMethod(e);
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing handler and
     * ignore their argument.
     */
    public static TransactionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionHandler(context);
        }

        return instance;
    }

    /**
     * Reuses the result singleton, so each call overwrites the previous result's contents, and a
     * caller holding an earlier TransactionResult sees it change.
     */
    public TransactionResult process(CardReader cardReader) {
        // Clears client state left from any earlier run before this one starts.
        VACThinClient.getInstance().clearInternalData();
        // Stored so the inner CardReaderAdapter can reach the reader during the run.
        this.cardReader = cardReader;
        HashMap dataMap = TransactionData.getInstance().getData();
        Transaction trans = null;
        currentResult = TransactionResult.getInstance();
        // Resets the shared result so nothing from the previous transaction carries into this one.
        currentResult.dataMap.clear();
        currentResult.resultMap.clear();
        currentResult.requestBytes = null;
        currentResult.statusWord = null;

        try {
            trans = new Transaction();
            // The amount is the hex string of the value stored under this tag key.
            trans.amount = Utils.getHexString((byte[])dataMap.get(Utils.shortToString((short)-24830)));
            byte[] tag42 = (byte[])dataMap.get(Utils.shortToString((short)156));
            String typeTransaction = null;
            // Falls back to the trimmed form of the key, so either spelling in TransactionData is
            // accepted.
            if (tag42 == null) {
                tag42 = (byte[])dataMap.get(Utils.trimLeadingZero(Utils.shortToString((short)156)));
            }

            // A first byte of 0 gives Payment and 32 gives Refund; any other value, or an empty or
            // absent entry, leaves the type null.
            if (tag42 != null && tag42.length > 0) {
                if (tag42[0] == 0) {
                    typeTransaction = "Payment";
                } else if (tag42[0] == 32) {
                    typeTransaction = "Refund";
                }
            }

            trans.transactionType = typeTransaction;
            trans.emvReader = new CardReaderAdapter();
            // If the entry is absent, a six-byte default is written into the shared
            // TransactionData map itself, so it stays there for later calls too.
            if (dataMap.get(Utils.shortToString((short)-8447)) == null) {
                dataMap.put(Utils.shortToString((short)-8447), new byte[]{-103, -103, -103, -103, -103, -103});
            }

            // The callback does nothing; the outcome is read from the fields of trans after this
            // call.
            VACThinClient.getInstance().startTransaction(context, trans, new NoOpCallback(), toArrayMap(dataMap));
            String tagTransResultTvr = Utils.shortToString((short)-8445);
            byte[] v80;
            // With a CVM, its code byte is wrapped by Utils.toTlv under the tag key above; without
            // one, the entry is stored with a null value. An unlisted cvm string makes cvmMap.get
            // return null, so the .code access throws and the catch marks the run ABORTED.
            if (trans.cvm != null) {
                v80 = new byte[]{ cvmMap.get(trans.cvm).code };
                v80 = Utils.toTlv(tagTransResultTvr, v80);
            } else {
                v80 = null;
            }

            trans.resultTlv.put(tagTransResultTvr, v80);
            String tagTVR = Utils.shortToString((short)-8447);
            // Copies the TransactionData value for this tag, possibly the default set above, into
            // the result TLV.
            trans.resultTlv.put(tagTVR, (byte[])TransactionData.getInstance().getData().get(tagTVR));
            TransactionResult transTlv = currentResult;
            Iterator iterator = trans.resultTlv.entrySet().iterator();

            // Keys found in the result's tag list go to resultMap and all others go to dataMap, so
            // each key lands in exactly one map.
            while(iterator.hasNext()) {
                Map.Entry dataEntry = (Map.Entry)iterator.next();
                if (!transTlv.tags.contains(dataEntry.getKey())) {
                    transTlv.dataMap.put((String)dataEntry.getKey(), (byte[])dataEntry.getValue());
                } else {
                    transTlv.resultMap.put((String)dataEntry.getKey(), (byte[])dataEntry.getValue());
                }
            }

            // An unmapped or null finalStatus gives a null status.
            currentResult.setStatus(statusMap.get(trans.finalStatus));
        } catch (Exception e) {
            // Any failure leaves ABORTED on the shared result before the error goes to
            // invokeDecodedMethod; if that call rethrows, process exits with that throwable and
            // skips the final clear.
            currentResult = TransactionResult.getInstance();
            currentResult.setStatus(TransactionStatus.ABORTED);
            invokeDecodedMethod(e);
        }

        VACThinClient.getInstance().clearInternalData();
        return currentResult;
    }

    /**
     * Copies the entries into an Android ArrayMap, the type startTransaction is given here; the
     * source map is not modified.
     */
    private static ArrayMap<Object, Object> toArrayMap(HashMap<String, byte[]> map) {
        ArrayMap arrayMap = new ArrayMap();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry e = (Map.Entry)iterator.next();
            arrayMap.put(e.getKey(), e.getValue());
        }

        return arrayMap;
    }

    static {
        // Runs after the two lookup maps are built; keyBytes and seed below have no initializers,
        // so this assignment is not overwritten.
        TransactionHandler.initKeyBytes();
    }

    final class NoOpCallback implements VACThinClient.TransactionCallback {
        public void onProgress(int type, Transaction trans) {
        }

        public void onCVM(int type, Transaction trans) {
        }

        public void onFailure(int type, Transaction trans) {
        }

        public void onComplete(int type, Transaction trans) {
        }
    }

    /**
     * EmvReader bridge: presence checks and transceive go to the CardReader given to process,
     * start always reports success, and both interface queries return 1.
     */
    final class CardReaderAdapter extends EmvReader {
        public boolean isCardPresent() {
            return TransactionHandler.this.cardReader.isCardPresent();
        }

        public boolean start() {
            return true;
        }

        /**
         * Records the outgoing command, then the last two response bytes, on currentResult, so
         * after a run they hold the final exchange.
         */
        public byte[] sendAndReceive(byte[] bytes) throws Exception {
            currentResult.setRequestBytes(bytes);
            byte[] recv = TransactionHandler.this.cardReader.transceive(bytes);
            currentResult.setStatusWord(recv);
            return recv;
        }

        public int getInterfaceType() {
            return 1;
        }

        public int getActiveInterface() {
            return 1;
        }

        public void stop() {
        }

        public void updateActivity(Activity activity) {
        }

        public void sendCancel() {
        }

        CardReaderAdapter() {

        }
    }
    private static int seed;
    private static byte[] keyBytes;
    /**
     * Must run before decode, which reads keyBytes; the static block above ensures this.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{86, -43, -16, 93, 2, -9, 5, 6, -33, 33, -19, 2, 8, -23, 30, -17, 2, 2};
        seed = 36;
    }

    // Assembles a 15-character method name from the encoded bytes and stores it in out[0].
    private static void decode(Object[] out) {
        // The first character code is the starting value, and each later one adds the next signed
        // delta, starting at keyBytes[4]: 14 deltas at indices 4 through 17, the last index of the
        // 18-byte array.
        byte[] source = keyBytes;
        byte[] result = new byte[15];
        int index = 4;
        int value = 112;
        int count = 0;
        if (source == null) {
            index++;
            value += 15;
        }

        while (true) {
            result[count] = (byte) value;
            if (++count == 15) {
                // The String(byte[], int) constructor with a high byte of 0 maps each byte to the
                // char with code byte & 0xFF.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = source[index];
            index++;
            value += delta;
        }
    }

    // Invokes the decoded no-argument Throwable method on the given error, rethrowing whatever it throws.
    private static void invokeDecodedMethod(Throwable error) {
        try {
            Object[] name = new Object[1];
            decode(name);
            // getMethod finds a public no-argument method of that name, and invoke runs it on
            // error.
            Throwable.class.getMethod((String) name[0]).invoke(error);
        } catch (Throwable t) {
            // invoke wraps exceptions from the called method in InvocationTargetException, so that
            // cause is rethrown first; otherwise the reflective failure itself is rethrown.
            Throwable cause = t.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to an unchecked type parameter lets a checked Throwable be thrown without a throws
     * clause; it never returns, and the RuntimeException return type only lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

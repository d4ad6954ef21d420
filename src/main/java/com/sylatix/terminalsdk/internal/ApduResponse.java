package com.sylatix.terminalsdk.internal;

/**
 * A class that represents the response from a card transmission.
 *
 */
public final class ApduResponse {

    private static final byte[] stringTable = new byte[] {
    };
    private static final int tableOffset;

    private boolean success;
    private byte[] payload;
    private byte[] statusBytes;
    private byte[] rawResponse;

    static {
        tableOffset = 105;
    }

    /** 
     * Constructor with data members.
     *
     * @param responseBytes The raw card response.
     */
    public ApduResponse(final byte[] responseBytes) {
        if (responseBytes == null || responseBytes.length < 2) {
            success = false;
            payload = new byte[0];
            statusBytes = new byte[2];
            rawResponse = new byte[2];
        } else {
            rawResponse = responseBytes;

            // The response is parsed to separate the status bytes from any data that
            // may be present. If the response is shorter than 2 bytes, it cannot even
            // contain status bytes and the operation is a failure. If there is data
            // in this response (we know this if the length is greater than 2) then
            // the data is copied to the data member for later retrieval
            if (responseBytes.length > 2) {
                payload = new byte[responseBytes.length - 2];
                System.arraycopy(
                        responseBytes, 0,
                        payload, 0,
                        responseBytes.length - 2);
            } else {
                payload = new byte[0];
            }
    
            // The smartcard returns its status in the two bytes at the end of each 
            // APDU response. To determine if the operation completed successfully, we
            // look at the first status byte. From ISO 7816-4, "normal processing" will
            // contain a first byte of 0x90 and a second byte of 0x00.
            statusBytes = new byte[] {
                    responseBytes[responseBytes.length - 2],
                    responseBytes[responseBytes.length - 1]};
            if ((statusBytes[0] & 0xff) == 0x90 && statusBytes[1] == 0x00) {
                success = true;
            }
        }
    }

    /**
	 * Gets the success state.
	 * 
	 * @return Success state.
	 */
    public final boolean isSuccess() {
        return success;
    }

    /**
	 * Gets the status bytes.
	 * 
	 * @return Status bytes.
	 */
    public final byte[] getStatusBytes() {
        return statusBytes;
    }

    /**
	 * Gets the response payload.
	 * 
	 * @return Payload.
	 */
    public final byte[] getPayload() {
        return payload;
    }

    /**
     * Resolves a class and a static method from the string table and invokes the
     * method with the status bytes.
     *
     * @return The short returned by the invoked method.
     */
    public final short callDecodedShort() {
        try {
            byte[] status = statusBytes;
            try {
                Object[] arguments = {status};
                byte[] table = stringTable;
                byte classOffset = table[31];
                byte classValue = table[5];
                Object[] classHolder = new Object[1];
                decodeString(classOffset, classOffset, classValue, classHolder);
                Class<?> cls = Class.forName((String) classHolder[0]);
                byte methodOffset = table[5];
                byte methodValue = table[31];
                Object[] methodHolder = new Object[1];
                decodeString(methodOffset, methodOffset, methodValue, methodHolder);
                return (Short) cls.getMethod((String) methodHolder[0], byte[].class).invoke(null, arguments);
            } catch (Throwable e) {
                // unwrap reflection exceptions so the original cause is thrown
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static void decodeString(
            final short window3,
            final short window2,
            final byte window1,
            final Object[] holder) {
        int cursor = 16 + 30 * window2;
        byte[] buffer = stringTable;
        int i = 0x31 - window3 * 0x2d;
        int window = 99 - window1;
        byte[] output = new byte[cursor];
        int position;

        if (buffer == null) {
            window = i + window - 2;
            i++;
            position = 0;
        } else {
            position = 0;
        }

        while (true) {
            int next = position + 1;
            output[position] = (byte) window;
            if (next == cursor) {
                holder[0] = new String(output, 0);
                return;
            }
            window = window + buffer[i] - 2;
            i++;
            position = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Holds one fixed two-byte value, and getFixedBytes hands out the same shared array on every call.
 */
package com.s.am;

public final class ConstantBytes {
    private static final byte[] value = new byte[]{2, 32};

    public static byte[] getFixedBytes() {
        return value;
    }
}

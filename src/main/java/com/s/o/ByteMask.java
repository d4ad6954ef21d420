/*
 * XORs one byte value into selected positions of a byte array.
 */
package com.s.o;

public class ByteMask {

  /**
   * A byte is changed only when bit i of mask is set; indices from 64 on reuse the low six bits of
   * the shift, so bit i mod 64 decides.
   */
  public static void applyMask(byte[] words, byte value, long mask) {
    for (int i = 0; i < words.length; i++) {
      if ((mask & (1L << i)) != 0) {
        words[i] ^= value;
      }
    }
  }
}

package com.sylatix.terminalsdk.internal;

/**
 * Feistel block cipher core implementation for 64-bit blocks.
 */
public class BlockCipher {

    /**
     * Implements a block crypt operation - either an encrypt or decrypt, depending on
     * whether enc is true. n2 is the number of rounds, e is the subkey schedule,
     * i holds the four substitution tables, and out is where the output
     * block will be stored.
     *
     * @param lO Left half of the block.
     * @param rO Right half of the block.
     * @param enc True for encryption, false for decryption.
     * @param n2 number of rounds
     * @param e Subkey schedule
     * @param i Substitution tables
     * @param out Output stored here
     */
    public static void processBlock(
            int lO, int rO, boolean enc,
            int n2,
            int[] e, int[][] i, int[] out) {
        int l,r,temp,k;
        // make local copies of l and r to work with
        l = lO;
        r = rO;
        if (!enc) {
            // if we are decrypting, we reverse the key schedule so we can use the same algorithm
            // but use a different key order.
            reverseArray(e);
        }
        for (k = 0; k < n2; k++) {

            // interleave the l and r
            temp = l ^ e[k];
            l = r ^ f(temp, i);
            r = temp;
        }

        // finish with the last two subkeys
        l ^= e[e.length - 2];
        r ^= e[e.length - 1];

        if (!enc) {
            // if we reversed e, reverse it again to restore the original order.
            reverseArray(e);
        }
        // this fixes up the interleaving and outputs the block in the correct order (r then l).
        out[0] = r;
        out[1] = l;
    }

    // reverse an array of integers in place
    private static void reverseArray(int[] u) {
        int temp;
        int i;

        for (i = 0; i < u.length / 2; i++) {
            temp = u[i];
            u[i] = u[u.length - i - 1];
            u[u.length - i - 1] = temp;
        }
    }

    // Feistel round function built from the four substitution tables.
    private static int f(int x, int[][] i) {
        x = ((i[0][(x >>> 24)] + i[1][(x >>> 16) & 0xff]) ^
                i[2][(x >>> 8) & 0x000000ff]) + i[3][(x) & 0x000000ff];

        return x;
    }
}

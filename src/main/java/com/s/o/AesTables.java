package com.s.o;

/**
 * Builds the AES S-box, its inverse, four decryption T-tables and the round constants once, at
 * class load.
 */
public final class AesTables {

	private static byte sbox[] = new byte[256];
	static final byte invSbox[] = new byte[256];
	static final int t0[] = new int[256];
	static final int t1[] = new int[256];
	static final int t2[] = new int[256];
	static final int t3[] = new int[256];
	private static int rcon[] = new int[10];

	static {
		// p steps through every non-zero field element by multiplying by 3 each turn, while q is
		// divided by 3, so q stays the inverse of p.
		byte p = 1, q = 1;
		do {
			p = (byte) ((p << 1) ^ p ^ ((p & 0x80) != 0 ? 0x1B : 0x00));
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q ^= (q & 0x80) != 0 ? 0x09 : 0x00;
			int idx = p & 0xFF;
			// Affine transform of the inverse; bits shifted above bit 7 are dropped by the byte
			// cast.
			sbox[idx] = (byte) (q ^ 0x63 ^ (q & 0xFF) << 1 ^ (q & 0xFF) << 2 ^ (q & 0xFF) << 3 ^
					(q & 0xFF) << 4 ^ (q & 0xFF) >> 7 ^ (q & 0xFF) >> 6 ^ (q & 0xFF) >> 5 ^ (q & 0xFF) >> 4);
			if (idx == 1) { // generator wrapped around: every non-zero byte is filled
				// Zero has no inverse, so its entry is set directly to the affine constant.
				sbox[0] = 0x63;
				break;
			}
		} while (true);
		for (int i = 0; i < 256; i++) {
			int idx = sbox[i] & 0xFF;
			invSbox[idx] = (byte) i;
			// Doubling in GF(2^8): shift, then reduce by 0x11B, e.g. i=0x80 gives 0x100, reduced
			// to 0x1B.
			int x = i << 1; // 2
			if (x >= 0x100) x ^= 0x11B;
			int y = x << 1; // 4
			if (y >= 0x100) y ^= 0x11B ;
			int z = y << 1; // 8
			if (z >= 0x100) z ^= 0x11B;
			int w = x ^ y ^ z; // 14
			z ^= i; // 9
			y ^= z; // 13
			x ^= z; // 11
			// Stored at sbox[i], so t0[sbox[b]] holds 14b, 9b, 13b, 11b from the top byte down;
			// t1..t3 are the same word rotated right by 8, 16 and 24 bits.
			t0[idx] = (w << 24) | (z << 16) | (y << 8) | x;
			t1[idx] = (t0[idx] << 24) | (t0[idx] >>> 8);
			t2[idx] = (t0[idx] << 16) | (t0[idx] >>> 16);
			t3[idx] = (t0[idx] << 8) | (t0[idx] >>> 24);
		}
		// Top byte doubles each step: 0x01000000, 0x02000000, ..., and rcon[8] wraps to
		// 0x1B000000.
		rcon[0] = 0x1000000;
		for (int x = 1, i = 1; i < 10; i++) {
			x = (x << 1) ^ ((x & 0x80) != 0 ? 0x11B : 0x00);
			rcon[i] = x << 24;
		}
	}

	/**
	 * Splits each byte, low byte first, into four 2-bit fields, low bits first; e.g. byte 0x1B
	 * gives {3,2,1,0}.
	 */
	public static byte[][] splitBits(int value) {
		byte[][] a = new byte[4][];
		for (int i = 0; i < 4; i++) {
			int v = value >>> (i << 3);
			a[i] = new byte[] { (byte) (v & 0x3),
				(byte) ((v >> 2) & 0x3), (byte) ((v >> 4) & 0x3), (byte) ((v >> 6) & 0x3) };
		}
		return a;
	}

    /**
     * Returns the decryption schedule: round keys in reverse order, with inverse MixColumns
     * applied to all but the first and last. rounds must be 1..10 because rcon has ten entries.
     */
    static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        if (key.length != 16) throw new IllegalArgumentException(); // only AES-128
        int[] w = new int[4 * (rounds + 1)];
        for (int j = 0, i = 0; i < 4; i++) { // load initial key into first words
            w[i] = ((key[j] << 24) | (key[j + 1] & 0xFF) << 16 |
                (key[j + 2] & 0xFF) << 8 | key[j + 3] & 0xFF);
            j += 4; // 4 bytes per word
        }
        int count = 4, round = 0;
		for (int i = 4, l = w.length; i < l; i++) { // expand rest of the key
            int temp = w[i - 1];
            // Every fourth word is rotated left one byte and run through the S-box.
            if (count == 4) { // at the start of each new round
                // apply sbox to each byte and rotate
                temp = (sbox[temp >>> 16 & 0xFF] << 24) |
                    (sbox[temp >>> 8 & 0xFF] & 0xFF) << 16 |
                    (sbox[temp & 0xFF] & 0xFF) << 8 |
                    (sbox[temp >>> 24] & 0xFF);
                temp ^= rcon[round++]; // xor round constant into first byte
                count = 0;
            }
            w[i] = w[i - 4] ^ temp; // current word = w[i-4] xor temp
            count++;
        }

		// reverse key schedule
        if (key.length != 16) throw new IllegalArgumentException(); // expects aes-128
        int[] result = new int[w.length]; // reversed schedule
        int j = 0; // index into result
        int i = rounds * 4; // last round keys
        result[j++] = w[i]; // last round key goes first
        result[j++] = w[i + 1];
        result[j++] = w[i + 2];
        result[j++] = w[i + 3];
        // process remaining rounds in reverse with inverse mix columns
        for (int x, y, m = 1; m < rounds; m++) {
            x = w[i - 4];
            // The S-box lookup cancels the indexing of the T-tables, so y is inverse MixColumns of
            // x itself.
            y = t0[sbox[x >>> 24] & 0xFF] ^ t1[sbox[(x >>> 16) & 0xFF] & 0xFF] ^
                t2[sbox[(x >>> 8) & 0xFF] & 0xFF] ^
                t3[sbox[x & 0xFF] & 0xFF]; // transform word
            result[j++] = y; // store reversed
            x = w[i - 3];
            // transform next word
            y = t0[sbox[x >>> 24] & 0xFF] ^ t1[sbox[(x >>> 16) & 0xFF] & 0xFF] ^
                t2[sbox[(x >>> 8) & 0xFF] & 0xFF] ^
                t3[sbox[x & 0xFF] & 0xFF];
            result[j++] = y; // store
            x = w[i - 2];
            // transform next word
            y = t0[sbox[x >>> 24] & 0xFF] ^ t1[sbox[(x >>> 16) & 0xFF] & 0xFF] ^
                t2[sbox[(x >>> 8) & 0xFF] & 0xFF] ^
                t3[sbox[x & 0xFF] & 0xFF];
            result[j++] = y; // store
            x = w[i - 1];
            // transform last word
            y = t0[sbox[x >>> 24] & 0xFF] ^ t1[sbox[(x >>> 16) & 0xFF] & 0xFF] ^
                t2[sbox[(x >>> 8) & 0xFF] & 0xFF] ^
                t3[sbox[x & 0xFF] & 0xFF];
            result[j++] = y; // store
            i -= 4; // move to previous round
        }
        // original key words go in unchanged
        result[j++] = w[i - 4];
        result[j++] = w[i - 3];
        result[j++] = w[i - 2];
        result[j++] = w[i - 1];
        return result; // fully reversed schedule
    }
}

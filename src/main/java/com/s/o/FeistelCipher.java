/*
 * Runs a Feistel network over one block given as two words, whitens with the last two keys and
 * writes the halves swapped into output. The key array is reversed in place during the call and
 * put back before returning.
 */
package com.s.o;

public final class FeistelCipher {

	public static void encryptBlock(int left, int right, boolean isReversed, int rounds, int[] keys, int[][] sboxes, int[] output) {
		if (!isReversed) reverseWords(keys);
		for (int i = 0; i < rounds; i++) {
			int sbInput = left ^ keys[i];
			left = right ^ substitute(sbInput, sboxes);
			right = sbInput;
		}
		int finalLeft = left ^ keys[keys.length - 2];
		int finalRight = right ^ keys[keys.length - 1];
		if (!isReversed) reverseWords(keys);
		output[0] = finalRight;
		output[1] = finalLeft;
	}

	private static void reverseWords(int[] keys) {
		for (int i = 0; i < keys.length / 2; i++) {
			int tmp = keys[i];
			keys[i] = keys[keys.length - i - 1];
			keys[keys.length - i - 1] = tmp;
		}
	}

	/**
	 * Each table needs 256 entries, and the top byte needs no mask because >>> fills with zeros.
	 */
	private static int substitute(int block, int[][] sboxes) {
		return ((sboxes[0][block >>> 24] + sboxes[1][block >>> 16 & 0xFF]) ^
				sboxes[2][block >>> 8 & 0xFF]) + sboxes[3][block & 0xFF];
	}
}

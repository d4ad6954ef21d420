/*
 * Static helpers that reverse word arrays and mix columns through shared lookup tables.
 */
package com.s.o;

public final class WordOps {
	public int alpha;
	public int beta;
	public int gamma;

	public static void reverseWords(int[] words) {
		for (int i = 0; i < words.length / 2; i++) {
			int temp = words[i];
			words[i] = words[words.length - i - 1];
			words[words.length - i - 1] = temp;
		}
	}

	/**
	 * Uses the same add, XOR, add mix of four table lookups as FeistelCipher.substitute, but reads
	 * the tables from SboxState.shared.
	 */
	public static int mixColumn(int col) {
		SboxState E = SboxState.shared;
		return ((E.sboxes[0][col >>> 24] + E.sboxes[1][col >>> 16 & 0xFF]) ^ E.sboxes[2][col >>> 8 & 0xFF]) + E.sboxes[3][col & 0xFF];
	}
}

/*
 * Reorders a char array by testing one mask bit per position.
 */
package com.s.o;

public final class CharPermuter {
	public int low;
	public int high;

	/**
	 * Up to four chars whose mask bit equals bit go to the front in order, the rest fill from
	 * index 4 onward, and once the back is full the leftovers continue at the front.
	 */
	public static char[] permute(long mask, char[] arr, int bit) {
		char[] out = new char[arr.length];
		int written = 0, outer = 4;
		for (int i = 0; i < arr.length; i++) {
			if (((mask >>> i) & 1) == bit && written < 4) {
				out[written++] = arr[i];
			} else if (outer < out.length) {
				out[outer++] = arr[i];
			} else {
				out[written++] = arr[i];
			}
		}
		return out;
	}
}

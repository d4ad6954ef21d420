/*
 * Mutable pair of int words, left and right, in public fields.
 */
package com.s.o;

public final class WordPair {

	public int left;
	public int right;
}

/*
 * Mutable record of two chars and two ints in public fields.
 */
package com.s.o;

public final class TaggedEntry {

	public char letter;
	public char tag;
	public int rank;
	public int total;
}
